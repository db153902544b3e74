/*
 * Forwards a click on a text cell of the expression grid to the adapter's listener, reporting the
 * cell's expression text with type 3.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.View;

final class TextExpressionClickListener implements View.OnClickListener {
	final ExpressionGridAdapter adapter;
	final String exp;

	TextExpressionClickListener(ExpressionGridAdapter expressiongridadapter, String s) {
		adapter = expressiongridadapter;
		exp = s;
	}

	public final void onClick(View v) {
		adapter.listener.onExpressionSelected(exp, 3);
	}
}

/*
 * Forwards a click on an icon cell of the expression grid to the adapter's listener, reporting the
 * cell's expression text with type 5.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.View;

final class IconExpressionClickListener implements View.OnClickListener {
	final ExpressionGridAdapter adapter;
	final String exp;
	final int pic;

	IconExpressionClickListener(ExpressionGridAdapter expressiongridadapter, String s, int i) {

		adapter = expressiongridadapter;
		exp = s;
		pic = i;
	}

	public final void onClick(View v) {
		adapter.listener.onExpressionSelected(exp, 5);
	}
}

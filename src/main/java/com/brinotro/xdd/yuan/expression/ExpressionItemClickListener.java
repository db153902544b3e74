/*
 * Click handler for one icon on the expression page; it sends that icon's text to the panel's
 * adapterListener with type 5.
 */
package com.brinotro.xdd.yuan.expression;

import android.view.View;

final class ExpressionItemClickListener implements View.OnClickListener {
	final ExpressionPanel panel;
	final String emotionText;
	final int emotionImage;

	ExpressionItemClickListener(ExpressionPanel panel, String contents, int resID) {
		this.panel = panel;
		emotionText = contents;
		emotionImage = resID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		// panel.adapterListener is read at click time, so it still works although the panel
		// assigns that field after building the icons.
		panel.adapterListener.onExpressionSelected(emotionText, 5);
	}
}

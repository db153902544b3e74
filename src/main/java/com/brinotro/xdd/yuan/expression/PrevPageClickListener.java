/*
 * Previous-page button handler that moves the gallery back one page and updates the indicator,
 * stopping at page 0.
 */
package com.brinotro.xdd.yuan.expression;

import android.view.View;

final class PrevPageClickListener implements View.OnClickListener {
	final ExpressionPanel panel;

	PrevPageClickListener(ExpressionPanel panel) {
		this.panel = panel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		int index;
		index = panel.gallery.getSelectedItemPosition();
		// At index 0 the click does nothing.
		if (index > 0) {
			panel.gallery.setSelection(index - 1, true);
			panel.indicator.setLevel(index - 1);
		}
	}
}

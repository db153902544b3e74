/*
 * Next-page button handler that moves the gallery forward one page and sets the indicator to
 * match, stopping at the last page.
 */
package com.brinotro.xdd.yuan.expression;

import android.view.View;

final class NextPageClickListener implements View.OnClickListener {
	final ExpressionPanel panel;

	NextPageClickListener(ExpressionPanel panel) {
		this.panel = panel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		int count, index;
		count = panel.gallery.getCount();
		index = panel.gallery.getSelectedItemPosition();
		// With count 3 and index 2, the condition 2 < 2 fails, so nothing moves.
		if (index < count - 1) {
			panel.gallery.setSelection(index + 1, true);
			panel.indicator.setLevel(index + 1);
		}
	}

}

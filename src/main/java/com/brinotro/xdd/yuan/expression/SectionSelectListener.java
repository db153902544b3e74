/*
 * Keeps the page indicator level equal to the gallery's selected position, for example after a
 * swipe.
 */
package com.brinotro.xdd.yuan.expression;

import android.view.View;
import android.widget.AdapterView;

final class SectionSelectListener implements AdapterView.OnItemSelectedListener {
	final ExpressionPanel panel;

	SectionSelectListener(ExpressionPanel panel) {
		this.panel = panel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Reads panel.indicator on each call, so it updates whichever indicator the latest tab
		// switch created.
		panel.indicator.setLevel(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}

/*
 * Shows the mobile field's clear button only while the field has focus and holds text; losing
 * focus, or gaining it while the field is empty, hides the button with GONE.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

class AddClassFocusListener implements View.OnFocusChangeListener {
	final AddClassActivity.RowTextWatcher holder;

	AddClassFocusListener(AddClassActivity.RowTextWatcher h) {
		holder = h;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (holder.mobileEdit.getText().length() != 0) {
				holder.mobileClearButton.setVisibility(View.VISIBLE);
			} else {
				holder.mobileClearButton.setVisibility(View.GONE);
			}
		} else {
			holder.mobileClearButton.setVisibility(View.GONE);
		}
	}
}

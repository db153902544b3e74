/*
 * Click handler that hides the soft keyboard, using the gender label's window token, and then
 * shows managed dialog 7.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class GuideFirstSignInKeyboardClickListener implements View.OnClickListener {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInKeyboardClickListener(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.genderText.getApplicationWindowToken(), 0);
		// Any exception from showDialog is dropped, so a failed dialog leaves only the keyboard
		// hidden.
		try {
			activity.showDialog(7);
		} catch (Exception e) {
			// a dialog that cannot be shown is ignored
		}
	}

}

/*
 * Button handler for the already-bound email dialog. It dismisses the dialog, clears the profile
 * email, then focuses and selects the email field and toggles the soft keyboard.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class GuideFirstSignInEmailClearListener implements DialogInterface.OnClickListener {

	final GuideFirstSignInEmailCallback owner;

	GuideFirstSignInEmailClearListener(GuideFirstSignInEmailCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The activity is reached through the callback that built this listener.
		owner.activity.profile.email = "";
		owner.activity.emailEdit.requestFocus();
		owner.activity.emailEdit.selectAll();
		InputMethodManager imm = (InputMethodManager)
				owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A toggle hides the keyboard if it is already showing.
		imm.toggleSoftInputFromWindow(owner.activity.emailEdit.getApplicationWindowToken(),
				0, 0);
	}

}

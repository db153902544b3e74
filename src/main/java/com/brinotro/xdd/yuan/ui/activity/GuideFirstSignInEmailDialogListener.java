/*
 * Dialog button handler that returns the user to the email field. It dismisses the dialog, selects
 * the field's text, resets the profile email and toggles the soft keyboard.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class GuideFirstSignInEmailDialogListener implements DialogInterface.OnClickListener {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInEmailDialogListener(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.emailEdit.requestFocus();
		activity.emailEdit.selectAll();
		// This sets null, whereas the already-bound email handler sets an empty string.
		activity.profile.email = null;
		InputMethodManager imm = (InputMethodManager)
		activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(activity.emailEdit.getApplicationWindowToken(),
				0, 0);
	}

}

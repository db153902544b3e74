/*
 * Dialog button handler that dismisses the dialog and returns the user to the name field by
 * focusing it, selecting its text and toggling the soft keyboard. Unlike the email handlers, it
 * leaves the profile untouched.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class GuideFirstSignInPhoneDialogListener implements DialogInterface.OnClickListener {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInPhoneDialogListener(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.nameEdit.requestFocus();
		activity.nameEdit.selectAll();
		InputMethodManager imm = (InputMethodManager)
		activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(activity.nameEdit.getApplicationWindowToken(),
				0, 0);
	}

}

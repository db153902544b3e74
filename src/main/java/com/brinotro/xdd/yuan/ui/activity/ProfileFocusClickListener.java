/*
 * Handles a dialog button: it dismisses the dialog, then focuses urlEdit, selects all its text and
 * toggles the soft keyboard so the text can be retyped.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class ProfileFocusClickListener implements android.content.DialogInterface.OnClickListener {
    final ProfileEditActivity activity;

    ProfileFocusClickListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	dialoginterface.dismiss();
        activity.urlEdit.requestFocus();
        activity.urlEdit.selectAll();
        ((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInputFromWindow(activity.urlEdit
                .getApplicationWindowToken(), 0, 0);
    }
}

/*
 * Dialog button handler that closes the dialog and returns the user to the website field, with its
 * text selected and the soft keyboard toggled.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class SchoolProfileDialogListener implements DialogInterface.OnClickListener {

    final SchoolProfileEditActivity activity;

    SchoolProfileDialogListener(SchoolProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.websiteEdit.requestFocus();
        activity.websiteEdit.selectAll();

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard's current state, so a keyboard that is already showing gets
        // hidden.
        imm.toggleSoftInputFromWindow(activity.websiteEdit.getApplicationWindowToken(),
                0, 0);
    }
}

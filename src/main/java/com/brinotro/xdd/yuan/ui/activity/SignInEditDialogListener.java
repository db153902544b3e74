/*
 * After the dialog is dismissed, selects all text in the stored field and asks the activity to
 * show the keyboard for it, so the value can be typed over at once.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

final class SignInEditDialogListener implements DialogInterface.OnClickListener {
    final SignInActivity activity;
    final EditText text;

    SignInEditDialogListener(SignInActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        EditText input = text;
        input.selectAll();
        activity.showKeyboard(input);
    }
}

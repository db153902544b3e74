/*
 * Dialog button handler that closes the dialog and then has the activity focus the text field and
 * select its whole content.
 */
package com.brinotro.xdd.yuan.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class EditTextCommitListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    final EditText     editText;

    EditTextCommitListener(final BaseActivity activity, final EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // The field is chosen when the listener is built, not from the dialog.
        activity.focusAndSelectAll(editText);
    }
}

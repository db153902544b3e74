/*
 * Dialog button handler that closes the dialog and then asks the activity to focus the given text
 * field and select all of its text.
 */
package com.brinotro.xdd.yuan.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class EditTextApplyListener implements DialogInterface.OnClickListener {
    
    final BaseActivity activity;
    
    final EditText editText;

    EditTextApplyListener(final BaseActivity activity,
            final EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        // Dismissing first returns focus to the activity before the field is focused.
        dialog.dismiss();
        activity.focusAndSelectAll(editText);
    }
}

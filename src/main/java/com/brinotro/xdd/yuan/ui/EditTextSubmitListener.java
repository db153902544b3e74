/*
 * Dialog button handler that dismisses the dialog, then has the activity focus the stored text
 * field with all of its text selected.
 */
package com.brinotro.xdd.yuan.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class EditTextSubmitListener implements DialogInterface.OnClickListener {
    
    final BaseActivity activity;
    
    final EditText     editText;

    EditTextSubmitListener(final BaseActivity activity,
            final EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // This runs after the dismiss, once the dialog no longer holds focus.
        activity.focusAndSelectAll(editText);
    }
}

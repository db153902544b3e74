/*
 * Confirms leaving MultilineEditorActivity without saving: the result is set to RESULT_CANCELED
 * (0), the activity finishes, and then the dialog is dismissed.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class ExitEditorDialogListener implements DialogInterface.OnClickListener {
    final MultilineEditorActivity activity;

    ExitEditorDialogListener(MultilineEditorActivity multilineeditoractivity) {
        this.activity = multilineeditoractivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.setResult(0);
        this.activity.finish();
        dialogInterface.dismiss();
    }
}

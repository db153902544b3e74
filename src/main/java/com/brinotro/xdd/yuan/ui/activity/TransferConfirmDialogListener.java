/*
 * Confirm button handler that starts the student transfer through transferStudent, then dismisses
 * the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class TransferConfirmDialogListener implements DialogInterface.OnClickListener {

    final TransferActivity activity;

    TransferConfirmDialogListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TransferActivity.transferStudent(activity);
        dialog.dismiss();
    }
}

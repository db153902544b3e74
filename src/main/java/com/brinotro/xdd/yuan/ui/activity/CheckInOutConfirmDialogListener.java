package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class CheckInOutConfirmDialogListener implements DialogInterface.OnClickListener {
    final CheckInOutActivity activity;

    CheckInOutConfirmDialogListener(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The check-in is submitted first, and then the dialog is closed.
        CheckInOutActivity.submitCheckIn(this.activity);
        dialog.dismiss();
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class CheckInOutConfirmDialogListener implements DialogInterface.OnClickListener {
    final CheckInOutActivity activity;

    CheckInOutConfirmDialogListener(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The selection is submitted first, and then the dialog is closed.
        this.activity.submitSelected();
        dialog.dismiss();
    }
}

/*
 * Dialog button handler that finishes the check-in/out screen and then dismisses the dialog, so
 * choosing this button leaves the screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class CheckInOutExitDialogListener implements DialogInterface.OnClickListener {
    final CheckInOutActivity activity;

    CheckInOutExitDialogListener(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
        dialog.dismiss();
    }
}

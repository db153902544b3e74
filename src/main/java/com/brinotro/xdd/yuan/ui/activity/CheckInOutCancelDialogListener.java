/*
 * Dialog button handler for the check-in/out screen that only dismisses the dialog. It does not
 * use the activity it holds.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class CheckInOutCancelDialogListener implements DialogInterface.OnClickListener {
    final CheckInOutActivity activity;

    CheckInOutCancelDialogListener(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

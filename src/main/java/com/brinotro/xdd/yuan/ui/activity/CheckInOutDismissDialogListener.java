/*
 * Dialog button handler for the check-in/out screen that closes the dialog and nothing more. The
 * stored activity reference is not touched.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class CheckInOutDismissDialogListener implements DialogInterface.OnClickListener {
    final CheckInOutActivity activity;

    CheckInOutDismissDialogListener(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

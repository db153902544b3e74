/*
 * Dialog button handler that only dismisses the dialog; onClick never reads the stored activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class TransferDismissListener implements DialogInterface.OnClickListener {

    final TransferActivity activity;

    TransferDismissListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

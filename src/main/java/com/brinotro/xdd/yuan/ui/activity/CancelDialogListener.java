/*
 * Dialog button handler that only dismisses the dialog it belongs to; PlaceAddClickListener uses
 * it as the Cancel button of its place-name prompt.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final PlaceAddClickListener owner;

    CancelDialogListener(PlaceAddClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

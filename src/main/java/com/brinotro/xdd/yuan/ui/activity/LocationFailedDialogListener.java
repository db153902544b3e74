/*
 * OK handler for the location-failure dialog built in LocationResultRunnable; it moves focus to
 * the place search input and then closes the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class LocationFailedDialogListener implements DialogInterface.OnClickListener {
    final LocationResultRunnable owner;

    LocationFailedDialogListener(LocationResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.owner.locator.activity.searchInput.requestFocus();
        dialog.dismiss();
    }
}

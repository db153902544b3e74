/*
 * A dialog button handler tied to a PlaceAddClickListener; a tap only dismisses the dialog, so
 * nothing is added or returned.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

/**
 * Closes the add-place confirmation without choosing a place.
 */
final class PlaceAddCancelListener implements DialogInterface.OnClickListener {
    final PlaceAddClickListener owner;

    PlaceAddCancelListener(PlaceAddClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

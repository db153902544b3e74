/*
 * Confirm button of the photo delete dialog: it starts deletion of the current photo through the
 * activity and then dismisses the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class GalleryDeleteConfirmListener implements DialogInterface.OnClickListener {
    final GalleryCoverIconActivity activity;

    GalleryDeleteConfirmListener(final GalleryCoverIconActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.deleteCurrentPhoto();
        dialog.dismiss();
    }
}

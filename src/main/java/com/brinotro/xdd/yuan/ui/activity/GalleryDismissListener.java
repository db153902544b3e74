/*
 * Closes the dialog on any button. The stored activity is never used, so the gallery state stays
 * as it was.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class GalleryDismissListener implements DialogInterface.OnClickListener {
    final GalleryCoverIconActivity activity;

    GalleryDismissListener(final GalleryCoverIconActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}

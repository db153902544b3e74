package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * 隐藏titleBar, 全屏显示photo
 */
final class GalleryClickListener implements View.OnClickListener {
    final GalleryCoverIconActivity activity;

    GalleryClickListener(final GalleryCoverIconActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onClick(final View aView) {
        try {
            // Any exception from showSetPhotoConfirm is dropped, and the tap then does nothing.
            activity.showSetPhotoConfirm();
        } catch (final Exception e) {
        }
    }
}

/*
 * Opens the photo menu for the current image by passing the clicked view and activity.imageUrl to
 * the activity's onPhotoLongClick.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class GalleryMenuClickListener implements View.OnClickListener {
    final GalleryCoverIconActivity activity;

    GalleryMenuClickListener(final GalleryCoverIconActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onClick(final View aView) {
        // 显示菜单
        activity.onPhotoLongClick(aView, activity.imageUrl);
    }
}

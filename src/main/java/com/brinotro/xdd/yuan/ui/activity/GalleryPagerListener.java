/*
 * Image-ready callback for the pager adapter that does nothing when an image is ready. It keeps
 * the activity but never reads it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.widget.galleryWidget.FilePagerAdapter;

final class GalleryPagerListener implements FilePagerAdapter.ImageReadyListener {
    final GalleryCoverIconActivity activity;

    GalleryPagerListener(final GalleryCoverIconActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onReady() {
    }
}

/*
 * Keeps the gallery's current-photo fields in step with the pager. On each page selection it
 * stores the new index and takes that photo's path from photoPaths. Only after both fields are set
 * does it refresh the user and action bar and then the title. Scroll progress and scroll state
 * changes are ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.support.v4.view.ViewPager;

final class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {
    final GalleryCoverIconActivity activity;

    GalleryPageChangeListener(final GalleryCoverIconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        activity.currentIndex = position;
        activity.imageUrl = activity.photoPaths.get(activity.currentIndex);
        activity.refreshUserAndActionBar();
        activity.updateTitle();
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}

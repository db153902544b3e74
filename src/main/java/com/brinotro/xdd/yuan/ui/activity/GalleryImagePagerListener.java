/*
 * Toggles the gallery's float bar each time the pager adapter reports an image ready.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.widget.galleryWidget.FilePagerAdapter;

final class GalleryImagePagerListener implements FilePagerAdapter.ImageReadyListener {

	final GalleryImageActivity activity;

	GalleryImagePagerListener(GalleryImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReady() {
		// The bar counts as shown only when it exists and is attached to a parent.
		if (activity.floatBar != null && activity.floatBar.getParent() != null) {
			activity.removeFloatBar();
		} else {
			activity.showFloatBar();
		}
	}

}

/*
 * Menu button handler that hides the float bar, finds the photo path for the pager's current page
 * and passes it to long-click handling.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class GalleryImageMenuListener implements View.OnClickListener {

	final GalleryImageActivity activity;

	GalleryImageMenuListener(GalleryImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.removeFloatBar();
		int position = activity.viewPager.getCurrentItem();
		// This needs photoPaths to hold one entry per pager page.
		String path = activity.photoPaths.get(position);
		activity.onPhotoLongClick(v, path);
	}

}

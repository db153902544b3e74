package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class GalleryImageActionListener implements View.OnClickListener {

	final GalleryImageActivity activity;

	GalleryImageActionListener(GalleryImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Removes the float bar before deleting the current photo.
		activity.removeFloatBar();
		activity.deleteCurrentPhoto();
	}

}

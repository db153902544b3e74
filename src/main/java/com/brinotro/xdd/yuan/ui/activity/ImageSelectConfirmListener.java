/*
 * Confirm handler. With no edit images and exactly one selected image, it opens the filter on that
 * image's original path. Any other combination finishes with the selection.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ImageSelectConfirmListener implements View.OnClickListener {

	final ImageSelectActivity activity;

	ImageSelectConfirmListener(ImageSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.editImages.size() == 0 && activity.selectedImages.size() == 1) {
			activity.openFilter(activity.selectedImages.get(0).originalPath);
		} else {
			activity.finishWithSelection();
		}
	}

}

/*
 * Close handler for the image gallery that removes the float bar, reports deletion to the activity
 * and then finishes it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class GalleryImageCloseListener implements View.OnClickListener {

	final GalleryImageActivity activity;

	GalleryImageCloseListener(GalleryImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.removeFloatBar();
		activity.reportDeletion();
		activity.finish();
	}

}

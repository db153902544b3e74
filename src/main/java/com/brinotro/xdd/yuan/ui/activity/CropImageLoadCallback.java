/*
 * Finishes loading the source image for cropping. On success the view is set up to pan and zoom
 * the bitmap through a matrix. Codes 100000 and 50000 have their own handling, and any other code
 * only closes the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.ImageView;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class CropImageLoadCallback implements TaskRunner.TaskCallback {
	final CropImageActivity activity;

	CropImageLoadCallback(CropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		// The dialog is hidden first, so it closes for every result code.
		activity.hideProgressDialog();
		if (result == 0) {
			// The matrix has to be built before it is handed to the view, and the scale type has
			// to be MATRIX for setImageMatrix to take effect.
			activity.initImageMatrix();
			activity.highLightView.setScaleType(ImageView.ScaleType.MATRIX);
			activity.highLightView.setImageMatrix(activity.imageMatrix);
			activity.highLightView.setImageBitmap(activity.sourceBitmap);
			// The activity itself handles touches, which drive the matrix from here on.
			activity.highLightView.setOnTouchListener(activity);
		} else if (result == 100000) {
			activity.handleLoadFailure(activity.sourceBitmap);
		} else if (result == 50000) {
			activity.finishWithResult(null);
		}
	}
}

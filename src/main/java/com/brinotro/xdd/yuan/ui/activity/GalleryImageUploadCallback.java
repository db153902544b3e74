package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class GalleryImageUploadCallback implements TaskRunner.TaskCallback {

	final GalleryImageActivity activity;

	GalleryImageUploadCallback(GalleryImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int taskId, AppException error) {
		// Hidden for every result; taskId 0 drops the deleted photo, and anything else goes to
		// handleError.
		activity.hideProgressDialog();
		if (taskId == 0) {
			activity.photoDeleted = true;
			activity.removeDeletedPhoto();
		}else{
			activity.handleError(taskId, error, -1);
		}
	}

}

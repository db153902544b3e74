/*
 * Handles the outcome of a photo-view task: a status of 0 loads the image again, and any failure
 * runs a status-specific step, then hides the progress bar and closes the viewer.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.FileUtil;

final class PhotoViewDeleteResultCallback implements TaskRunner.TaskCallback {
    final PhotoViewActivity activity;

    PhotoViewDeleteResultCallback(final PhotoViewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            this.activity.loadImage();
        }
        else {
            // For 50000 the cached file for this url and image size is deleted, when a path is
            // known and the file exists, without any message.
            if(statusCode == 50000) {
                final String cachePath = PhotoViewActivity.imageCache.getCachePath(this.activity.photoUrl, this.activity.imageSize);
                if(cachePath != null) {
                    if(FileUtil.fileExists(cachePath)) {
                        FileUtil.deleteFile(cachePath);
                    }
                }
            }
            else if(statusCode == 120001) {
                this.activity.toaster.showResMessage(R.string.photo_viewer_loading_failure, 1);
            }
            else {
                this.activity.handleError(statusCode, exception, R.string.photo_viewer_loading_failure);
            }

            this.activity.progressBar2.setVisibility(8);
            this.activity.finish();
        }
    }
}

/*
 * Reloads the grid after a photo upload: on success loadPhotos gets the first item's lastModified
 * as its first argument, or null for both arguments when the grid is empty, while failures pass
 * the upload-failure message to the error handler; the progress dialog is hidden either way.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.Photo;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class PhotoGridUploadResultCallback implements TaskRunner.TaskCallback {
    final PhotoGridActivity activity;

    PhotoGridUploadResultCallback(final PhotoGridActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            if(this.activity.photoAdapter.getCount() > 0) {
                // Item 0 is read only after checking the count, since an empty adapter has no
                // first item.
                this.activity.loadPhotos(((Photo) this.activity.photoAdapter.getItem(0)).lastModified, null);
            }
            else {
                this.activity.loadPhotos(null, null);
            }
        }
        else {
            this.activity.handleError(statusCode, exception, R.string.upload_cover_icon_fail_tip);
        }

        this.activity.hideProgressDialog();
    }
}

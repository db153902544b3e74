/*
 * Shows or handles the decoded photo once loading ends. The progress bar is hidden first; if the
 * viewer is no longer resumed, the bitmap is recycled and nothing else happens, whatever the
 * status. Otherwise 0 sets up the zoom view, 50000 closes the viewer, and other statuses go to the
 * error handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.BitmapUtil;

final class PhotoViewResultCallback implements TaskRunner.TaskCallback {
    final PhotoViewActivity activity;

    PhotoViewResultCallback(final PhotoViewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        this.activity.progressBar2.setVisibility(8);
        if(!this.activity.isActivityResumed()) {
            BitmapUtil.recycleBitmap(this.activity.bitmap);
        }
        else if(statusCode == 0) {
            this.activity.setupZoomView();
        }
        else if(statusCode == 50000) {
            this.activity.finish();
        }
        else {
            this.activity.handleError(statusCode, exception, R.string.photo_viewer_loading_failure);
        }
    }
}

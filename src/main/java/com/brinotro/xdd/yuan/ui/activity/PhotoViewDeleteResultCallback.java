package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.FileUtil;

final class PhotoViewDeleteResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ PhotoViewActivity this$0;

    PhotoViewDeleteResultCallback(final PhotoViewActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            this.this$0.loadImage();
        }
        else {
            // On 50000, the cached file for this url and size is deleted if it exists, and no
            // message is shown.
            if(statusCode == 50000) {
                final String v0 = PhotoViewActivity.imageCache.getCachePath(this.this$0.photoUrl, this.this$0.imageSize);
                if(v0 != null) {
                    if(FileUtil.fileExists(v0)) {
                        FileUtil.deleteFile(v0);
                    }
                }
            }
            else if(statusCode == 120001) {
                // Status 120001 gets a fixed toast instead of the generic error handling.
                this.this$0.toaster.showResMessage(R.string.photo_viewer_loading_failure, 1);
            }
            else {
                this.this$0.handleError(statusCode, exception, R.string.photo_viewer_loading_failure);
            }

            // Every failure hides the progress bar and closes the viewer.
            this.this$0.progressBar2.setVisibility(8);
            this.this$0.finish();
        }
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.BitmapUtil;

final class PhotoViewResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ PhotoViewActivity this$0;

    PhotoViewResultCallback(final PhotoViewActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        this.this$0.progressBar2.setVisibility(8);
        // If the activity is no longer resumed, the bitmap is recycled and never shown, whatever
        // the status. Status 50000 closes the viewer with no message.
        if(!this.this$0.isActivityResumed()) {
            BitmapUtil.recycleBitmap(this.this$0.bitmap);
        }
        else if(statusCode == 0) {
            this.this$0.setupZoomView();
        }
        else if(statusCode == 50000) {
            this.this$0.finish();
        }
        else {
            this.this$0.handleError(statusCode, exception, R.string.photo_viewer_loading_failure);
        }
    }
}

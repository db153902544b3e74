package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.Photo;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class PhotoGridUploadResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ PhotoGridActivity this$0;

    PhotoGridUploadResultCallback(final PhotoGridActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            // After an upload, the first adapter photo's lastModified is passed on, or null when
            // the grid is empty. Failures show the cover upload failure message.
            if(this.this$0.photoAdapter.getCount() > 0) {
                final Photo v1 = (Photo) this.this$0.photoAdapter.getItem(0);
                this.this$0.loadPhotos(v1.lastModified, null);
            }
            else {
                this.this$0.loadPhotos(null, null);
            }
        }
        else {
            this.this$0.handleError(statusCode, exception, R.string.upload_cover_icon_fail_tip);
        }

        this.this$0.hideProgressDialog();
    }
}

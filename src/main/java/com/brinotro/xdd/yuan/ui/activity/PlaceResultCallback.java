package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class PlaceResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ PlaceActivity this$0;

    PlaceResultCallback(final PlaceActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        this.this$0.hideProgressDialog();
        // Every failure closes the screen after reporting. Status 120001, raised when no map
        // bitmap was loaded, gets its own toast.
        if(statusCode == 0) {
            this.this$0.mapView.setImageBitmap(this.this$0.mapBitmap);
        }
        else {
            if(statusCode == 120001) {
                this.this$0.toaster.showResMessage(R.string.place_download_fail, 1);
            }
            else {
                this.this$0.handleError(statusCode, exception, -1);
            }

            this.this$0.finish();
        }
    }
}

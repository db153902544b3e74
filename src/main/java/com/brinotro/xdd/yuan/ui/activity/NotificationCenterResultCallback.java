package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class NotificationCenterResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ NotificationCenterActivity this$0;

    NotificationCenterResultCallback(final NotificationCenterActivity arg1) {

        super();
        this.this$0 = arg1;
    }

    /**
     * On success returns to HomeActivity. CLEAR_TOP with SINGLE_TOP reuses an existing
     * HomeActivity and drops the screens above it instead of stacking a new one.
     */
    public final void onResult(final int statusCode, final AppException exception) {
        this.this$0.hideProgressDialog();
        if(statusCode == 0) {
            final Intent v0 = new Intent(this.this$0, HomeActivity.class);
            v0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.this$0.startActivity(v0);
            this.this$0.finish();
        }
        else {
            this.this$0.handleError(statusCode, exception, -1);
        }
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ActivityListResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ ActivityActivity this$0;

    ActivityListResultCallback(final ActivityActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            this.this$0.adapter.notifyDataSetChanged();
        }
        else {
            this.this$0.handleError(statusCode, exception, -1);
        }

        // Runs after either branch, so the progress dialog closes whether the list refreshed or an
        // error was reported.
        this.this$0.hideProgressDialog();
    }
}

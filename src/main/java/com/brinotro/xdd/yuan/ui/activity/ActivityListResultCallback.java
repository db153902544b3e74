/*
 * Reacts to the outcome of the activity-list background task: a status of 0 refreshes the adapter
 * so the list redraws, any other status goes to the activity's error handler, and the progress
 * dialog is hidden in both cases.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ActivityListResultCallback implements TaskRunner.TaskCallback {
    final ActivityActivity activity;

    ActivityListResultCallback(final ActivityActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            this.activity.adapter.notifyDataSetChanged();
        }
        else {
            this.activity.handleError(statusCode, exception, -1);
        }

        this.activity.hideProgressDialog();
    }
}

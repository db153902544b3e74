/*
 * Finishes the notification-center flow after its background task: the progress dialog is hidden
 * first, then a status of 0 returns to the home screen and closes this one, while other statuses
 * go to the error handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class NotificationCenterResultCallback implements TaskRunner.TaskCallback {
    final NotificationCenterActivity activity;

    NotificationCenterResultCallback(final NotificationCenterActivity activity) {

        super();
        this.activity = activity;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        this.activity.hideProgressDialog();
        if(statusCode == 0) {
            final Intent intent = new Intent(this.activity, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a home screen already in the back stack and drops
            // the activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
        else {
            this.activity.handleError(statusCode, exception, -1);
        }
    }
}

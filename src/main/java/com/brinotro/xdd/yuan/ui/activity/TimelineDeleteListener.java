/*
 * Ends the delete request. The waiting spinner is hidden in every case; success finishes
 * UserTimelineActivity, and any other code is passed to handleError with its exception.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TimelineDeleteListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity activity;

    TimelineDeleteListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onResult(int code, AppException e) {
        activity.waitingProgressBar.setVisibility(View.GONE);
        if (code == 0) {
            activity.waitingProgressBar.setVisibility(View.GONE);
            activity.finish();
        } else {
            activity.handleError(code, e, -1);
        }
    }
}

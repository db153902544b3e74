package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * After a successful retry step, it queues the normal load task. On failure it reports the error
 * and ends the loading state. The progress dialog is hidden either way.
 */
final class MedalingRetryCallback implements TaskRunner.TaskCallback {
    final MedalingActivity activity;

    MedalingRetryCallback(MedalingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {
        if (result == 0) {
            TaskRunner.TaskHandle tr = TaskRunner.run(
                    activity.callback, activity.taskCallback);
            activity.addTask(tr);
        }
        else {
            activity.handleError(result, e, -1);
            activity.onLoadFinished();
            activity.hideProgressDialog();
        }
        activity.hideProgressDialog();
    }
    
}

/*
 * Ends the notification settings screen after a task. The dialog is hidden, a failure goes to
 * handleError, and finish runs on success and on failure alike.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SettingNotifyFinishCallback implements TaskRunner.TaskCallback {
    final SettingNotifyActivity activity;

    SettingNotifyFinishCallback(SettingNotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        if (result != 0) {
            activity.handleError(result, error, -1);
        }
        activity.finish();
    }
}

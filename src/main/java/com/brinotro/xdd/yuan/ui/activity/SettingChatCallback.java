package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SettingChatCallback implements TaskRunner.TaskCallback {
    final SettingChatActivity activity;

    SettingChatCallback(SettingChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        // On failure the error is reported and refreshChecks is skipped, so the screen stays as it is.
        if (result != 0) {
            activity.handleError(result, error, -1);
        } else {
            SettingChatActivity.refreshChecks(activity);
        }
    }
}

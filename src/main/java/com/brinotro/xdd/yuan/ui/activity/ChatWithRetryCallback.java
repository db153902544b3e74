/*
 * Hides the picker's progress dialog when a task returns. A nonzero status is reported through
 * handleError, and status 0 restarts contact loading with startLoadContacts(true).
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatWithRetryCallback implements TaskRunner.TaskCallback {
    final ChatWithActivity activity;

    ChatWithRetryCallback(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int taskStatus, AppException exception) {
        this.activity.hideProgressDialog();
        if (taskStatus != 0) {
            this.activity.handleError(taskStatus, exception, -1);
        } else {
            this.activity.startLoadContacts(true);
        }
    }
}

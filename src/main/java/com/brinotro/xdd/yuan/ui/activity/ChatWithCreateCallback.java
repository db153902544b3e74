package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatWithCreateCallback implements TaskRunner.TaskCallback {
    final ChatWithActivity activity;

    ChatWithCreateCallback(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int taskStatus, AppException exception) {
        this.activity.hideProgressDialog();
        // On failure forceReload is cleared and the error is reported. On success it is set before
        // loadMemberList, so the members are read again from the local store.
        if (taskStatus != 0) {
            this.activity.forceReload = false;
            this.activity.handleError(taskStatus, exception, -1);
            return;
        }
        this.activity.forceReload = true;
        this.activity.loadMemberList();
    }
}

/*
 * Runs after a background task ends, whatever its status. It reloads contacts on the chat member
 * picker and then hides the progress dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatWithDismissCallback implements TaskRunner.TaskCallback {
    final ChatWithActivity activity;

    ChatWithDismissCallback(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int taskStatus, AppException exception) {
        this.activity.loadContacts();
        this.activity.progressDialog.hide();
    }
}

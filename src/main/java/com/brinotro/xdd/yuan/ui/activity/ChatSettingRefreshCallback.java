/*
 * Runs when a chat refresh finishes. It hides the dialog and redraws the members list.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Callback for refreshing the members list.
 */
final class ChatSettingRefreshCallback implements TaskRunner.TaskCallback {
    final ChatSettingActivity activity;

    ChatSettingRefreshCallback(ChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errId, AppException exception) {
        activity.hideProgressDialog();
        // Only success reloads the chat. On failure refreshMembers uses the chat object that was
        // already there.
        if (errId == 0) {
            activity.chat = ChatDao.getChatById(activity.chatId);
        }
        activity.refreshMembers();
    }
}

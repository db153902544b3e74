/*
 * Closes the chat member picker when a background task returns, hiding the progress dialog first.
 * Status 403 adds a chat entry for the chat owner and returns "forbid" as RESULT_OK. Every other
 * status finishes without setting a result here.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatWithForbidCallback implements TaskRunner.TaskCallback {
    final ChatWithActivity activity;

    ChatWithForbidCallback(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int taskStatus, AppException exception) {
        this.activity.hideProgressDialog();
        if (taskStatus == 403) {
            ChatEntryDao.addChatEntry(this.activity.chatId, this.activity.chat.ownerId);
            Intent intent = new Intent();
            intent.putExtra("com.brinotro.xdd.yuan.String", "forbid");
            this.activity.setResult(-1, intent);
        }
        this.activity.finish();
    }
}

/*
 * Runs when leaving a chat finishes. On success or 403 it deletes the local chat, its entries and
 * extras 1 and 2, and then closes with the "close" result. Any other code only hides the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.data.ChatExtraDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Callback for quitting chat operations.
 */
final class ChatSettingQuitCallback implements TaskRunner.TaskCallback {
    final ChatSettingActivity activity;

    ChatSettingQuitCallback(ChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errId, AppException exception) {
        activity.hideProgressDialog();
        // Local data is removed only after the server call succeeds, or fails with 403. Other
        // errors keep the chat and leave the screen open.
        if (errId == 0) {
            ChatDao.deleteChat(activity.chatId);
            ChatEntryDao.deleteChatEntries(activity.chatId);
            ChatExtraDao.deleteChatExtra(activity.chatId, 1);
            ChatExtraDao.deleteChatExtra(activity.chatId, 2);
            // The caller receives RESULT_OK with the extra "close".
            Intent intent = new Intent();
            intent.putExtra("com.brinotro.xdd.yuan.String", "close");
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (errId == 403) {
            ChatDao.deleteChat(activity.chatId);
            ChatEntryDao.deleteChatEntries(activity.chatId);
            ChatExtraDao.deleteChatExtra(activity.chatId, 1);
            ChatExtraDao.deleteChatExtra(activity.chatId, 2);
            Intent intent = new Intent();
            intent.putExtra("com.brinotro.xdd.yuan.String", "close");
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}

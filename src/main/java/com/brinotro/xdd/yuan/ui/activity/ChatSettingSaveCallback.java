/*
 * Closes the chat settings screen after a background save task returns, hiding the progress dialog
 * first. Status 0 stores the edited name through ChatDao and, when returnResult is set, hands
 * chatId back as RESULT_OK. Status 403 returns "forbid" and adds a chat entry for the owner. Every
 * other status just finishes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatSettingSaveCallback implements TaskRunner.TaskCallback {
    final ChatSettingActivity activity;

    ChatSettingSaveCallback(ChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int taskStatus, AppException exception) {
        this.activity.hideProgressDialog();
        if (taskStatus == 0) {
            this.activity.chat.name = this.activity.nameEdit.getText().toString();
            ChatDao.update(this.activity.chat);
            if (this.activity.returnResult) {
                Intent intent = new Intent();
                intent.putExtra("com.brinotro.xdd.yuan.String", this.activity.chatId);
                // The result is set only when chatId is non-null; a null chatId leaves no result
                // set here.
                if (this.activity.chatId != null) {
                    this.activity.setResult(-1, intent);
                }
            }
        } else if (taskStatus == 403) {
            Intent intent = new Intent();
            intent.putExtra("com.brinotro.xdd.yuan.String", "forbid");
            this.activity.setResult(-1, intent);
            ChatEntryDao.addChatEntry(this.activity.chatId, this.activity.chat.ownerId);
        }
        this.activity.finish();
    }
}

/*
 * Handles the end of a background task on the chat settings screen. On status 0 it reloads the
 * chat from ChatDao, refreshes the member list and rewrites the title bar. Any other status only
 * closes the progress dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatSettingMemberRemoveCallback implements TaskRunner.TaskCallback {
    final ChatSettingActivity activity;

    ChatSettingMemberRemoveCallback(ChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int taskStatus, AppException exception) {
        if (taskStatus == 0) {
            // The chat is read again by chatId so that the list and the title show the stored
            // state after the task. The result may be null, and then the member list is left as it
            // was.
            this.activity.chat = ChatDao.getChatById(this.activity.chatId);
            if (this.activity.chat != null) {
                this.activity.membersAdapter.setMembers(this.activity.chat.getMembers());
            }
            this.activity.hideProgressDialog();
            // Only a type 1 chat gets a member count appended. With 5 members, for example, the
            // title is the base title followed by the count string formatted with 5. A null chat
            // or any other type gets the plain title.
            if (this.activity.chat == null || this.activity.chat.type != 1) {
                this.activity.pendingTitle = this.activity.getResources().getString(R.string.chat_setting_title);
            } else {
                this.activity.pendingTitle = this.activity.getResources().getString(R.string.chat_setting_title) + String.format(this.activity.getResources().getString(R.string.chat_setting_title_people), new Object[]{Integer.valueOf(this.activity.chat.getMembers().size())});
            }
            this.activity.titleBar.setTitleText(this.activity.pendingTitle);
            return;
        }
        this.activity.hideProgressDialog();
    }
}

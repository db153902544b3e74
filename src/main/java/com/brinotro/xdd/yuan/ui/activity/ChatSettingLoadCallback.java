/*
 * Runs when chat settings finish loading. A 403 records an entry for the chat owner and returns
 * the "forbid" result. Any other outcome reloads the chat from the local store, fills the members
 * adapter, clears the load flag and redraws.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback for chat setting load operations.
 */
final class ChatSettingLoadCallback implements TaskRunner.TaskCallback {
    final ChatSettingActivity activity;

    ChatSettingLoadCallback(ChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errId, AppException exception) {
        activity.hideProgressDialog();
        // On 403 the caller receives RESULT_OK with the extra "forbid", and this screen closes.
        if (errId == 403) {
            ChatEntryDao.addChatEntry(activity.chatId, activity.chat.ownerId);
            Intent intent = new Intent();
            intent.putExtra("com.brinotro.xdd.yuan.String", "forbid");
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // Every code other than 403, including failures, reloads the chat from the local
            // store.
            activity.chat = ChatDao.getChatById(activity.chatId);
            List members;
            if(activity.chat != null) {
                // A type 0 chat shows a one-item list from getOther(). Other types show
                // getMembers(). If the chat is null, the adapter keeps its old members.
                if (activity.chat.type == 0) {
                    members = new ArrayList<>();
                    members.add(activity.chat.getOther());
                    activity.membersAdapter.setMembers(members);
                } else {
                    activity.membersAdapter.setMembers(activity.chat.getMembers());
                }
            } 
            ChatSettingActivity.clearLoadFlag(activity);
            activity.refreshViews();
        }
    }
}

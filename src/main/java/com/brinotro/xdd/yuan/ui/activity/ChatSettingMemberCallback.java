/*
 * Runs when a member lookup finishes. It shows the activity's single user as the only member,
 * redraws and clears the load flag.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback for chat member list update operations.
 */
final class ChatSettingMemberCallback implements TaskRunner.TaskCallback {
    final ChatSettingActivity activity;

    ChatSettingMemberCallback(ChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errId, AppException exception) {
        activity.hideProgressDialog();
        List users = new ArrayList<>();
        // On failure the previous activity.user is kept, even if it is null. A one-element list is
        // still passed to the adapter.
        if (errId == 0) {
            activity.user = UserDao.getUser(activity.userId);
        }
        users.add(activity.user);
        activity.membersAdapter.setMembers(users);
        activity.refreshViews();
        ChatSettingActivity.clearLoadFlag(activity);
    }
}

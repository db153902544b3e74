/*
 * Preloads one user's data in the background, as a set that holds only the activity's user id.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the user's data in the background.
 */
final class ChatSettingMuteTask extends BackgroundTask {
    final ChatSettingActivity activity;

    ChatSettingMuteTask(ChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        // The set holds exactly one id. The flag passed to preloadUsers is false.
        Set<String> ids = new HashSet<String>();
        ids.add(activity.userId);
        UserListRequest.preloadUsers(ids, false);
    }
}

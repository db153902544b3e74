/*
 * Fetches chat entries for the activity's chat in the background. The request's last argument is
 * the listReady flag.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.task.BackgroundTask;

import java.util.Calendar;

/**
 * Fetches chat entries, starting after the latest stored entry unless the list is ready.
 */
final class LoadEntryCreateTimeTask extends BackgroundTask {
    final ChatEntryActivity activity;

    LoadEntryCreateTimeTask(ChatEntryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        Calendar createTime = null;

        // If the list is not ready, the newest stored entry's createAt is the lower bound. If the
        // list is ready, or no entry is stored, the bound stays null.
        if (!activity.listReady) {
            ChatEntry latest = ChatEntryDao.getLatestChatEntry(activity.chatId);
            if (latest != null) {
                createTime = latest.createAt;
            }
        }

        ApiRequests.getChatEntries(activity.chatId, createTime, null, activity.listReady)
                .execute();
    }
}

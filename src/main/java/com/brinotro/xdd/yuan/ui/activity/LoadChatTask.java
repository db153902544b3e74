package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.task.BackgroundTask;

/**
 * Loads chat information and title data.
 */
final class LoadChatTask extends BackgroundTask {
    /**
     * Activity whose single user id, chat fields and title bar this task reads and writes.
     */
    final ChatEntryActivity activity;

    LoadChatTask(ChatEntryActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Reads the chat id from the response and fills chat and title only when an id came back.
     */
    @Override
    public void execute() throws Exception {
        ApiRequests req = ApiRequests.getUserChats(activity.singleUserId);
        req.execute();
        activity.chatId = req.getChatId();
        // A null id leaves chat, pendingTitle and the title bar unchanged.
        if (activity.chatId != null) {
            activity.chat = ChatDao.getChatById(activity.chatId);
            activity.pendingTitle = activity.chat.getChatDisplayName();
            // The title bar is a view, so it is set on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.titleActionBar.setTitleText(activity.pendingTitle);
                }
            });
        }
    }
}

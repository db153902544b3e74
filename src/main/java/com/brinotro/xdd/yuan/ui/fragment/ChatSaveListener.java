/*
 * Task callback holding a string key. On success it deletes local data for that key from the chat,
 * chat-extra and chat-entry stores, then requests a chat reload. On failure it reports the error.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.data.ChatExtraDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatSaveListener implements TaskRunner.TaskCallback {
    final ChatFragment fragment;
    final String content;

    ChatSaveListener(ChatFragment fragment, String content) {
        this.fragment = fragment;
        this.content = content;
    }

    @Override
    public final void onResult(int result, AppException exception) {
        if (result == 0) {
            ChatDao.deleteChat(this.content);
            // Extras are deleted twice, once for each type value, 2 and then 1.
            ChatExtraDao.deleteChatExtra(this.content, 2);
            ChatExtraDao.deleteChatExtra(this.content, 1);
            ChatEntryDao.deleteChatEntries(this.content);
            // The reload is requested only after all the deletes, and the return keeps the error
            // path from running on success.
            ChatFragment.requestReload(this.fragment, false);
            return;
        }
        this.fragment.handleError(result, exception, -1);
    }
}

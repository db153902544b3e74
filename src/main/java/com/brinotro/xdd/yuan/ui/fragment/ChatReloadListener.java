/*
 * Task callback that, on code 0, requests a chat reload with the flag false. On any other code it
 * goes straight to the loaded-chats handling.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatReloadListener implements TaskRunner.TaskCallback {
    final ChatFragment fragment;

    ChatReloadListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(int code, AppException exception) {
        if (code == 0) {
            ChatFragment.requestReload(this.fragment, false);
        } else {
            ChatFragment.onChatsLoaded(this.fragment);
        }
        // The loading state is reset under the fragment's lock in every case, after either branch
        // has run.
        synchronized (this.fragment.lock) {
            ChatFragment.resetLoading(this.fragment);
        }
    }
}

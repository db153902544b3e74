/*
 * Task callback for the chat fragment: on result 0 it requests a chat reload with the flag set to
 * true. Any other result is dropped without an error report.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatMessageResultListener implements TaskRunner.TaskCallback {
    final ChatFragment fragment;

    ChatMessageResultListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(int result, AppException exception) {
        if (result == 0) {
            ChatFragment.requestReload(this.fragment, true);
        }
    }
}

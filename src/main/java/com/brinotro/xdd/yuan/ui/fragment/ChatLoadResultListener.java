package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * On success listMode 2 calls showAllItems and any other mode calls showOtherItems, then the
 * adapter redraws.
 */
final class ChatLoadResultListener implements TaskRunner.TaskCallback {
    final ChatFragment.ChatLoadTask holder;

    ChatLoadResultListener(ChatFragment.ChatLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public final void onResult(int code, AppException exception) {
        if (code == 0) {
            if (this.holder.fragment.listMode == 2) {
                this.holder.fragment.chatAdapter.showAllItems();
            } else {
                this.holder.fragment.chatAdapter.showOtherItems();
            }
            this.holder.fragment.chatAdapter.notifyDataSetChanged();
            // With reload set, loading restarts and onChatsLoaded is not called here.
            if (this.holder.reload) {
                this.holder.fragment.startLoading();
                return;
            }
        } else if (code != 50000) {
            this.holder.fragment.handleError(code, exception, -1);
        }
        ChatFragment.onChatsLoaded(this.holder.fragment);
    }
}

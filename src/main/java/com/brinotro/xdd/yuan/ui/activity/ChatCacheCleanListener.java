package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.util.CacheCleaner;

final class ChatCacheCleanListener implements CacheCleaner.CleanListener {
    final ChatRefreshCallback owner;

    ChatCacheCleanListener(ChatRefreshCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onCleanFinished() {
        // Once cleaning finishes, the dialog is hidden on the owner's activity.
        owner.activity.hideProgressDialog();
    }
}

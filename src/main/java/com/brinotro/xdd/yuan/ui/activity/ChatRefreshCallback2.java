package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.util.CacheCleaner;

final class ChatRefreshCallback2 implements CacheCleaner.CleanListener {
    final ChatRefreshCallback owner;

    ChatRefreshCallback2(ChatRefreshCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onCleanFinished() {
        // Once cleaning finishes, the dialog is hidden on the owner's activity.
        owner.activity.hideProgressDialog();
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Click listener that forwards to the activity's panel toggle.
 */
final class ChatEntryActionClickListener implements View.OnClickListener {

    final ChatEntryActivity activity;

    ChatEntryActionClickListener(ChatEntryActivity chatEntryActivity) {
        this.activity = chatEntryActivity;
    }

    /**
     * Toggles the panel rather than forcing it open.
     */
    @Override
    public final void onClick(View v) {
        activity.toggleEntryPanel();
    }
}

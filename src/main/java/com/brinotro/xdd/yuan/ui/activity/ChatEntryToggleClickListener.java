package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ChatEntryToggleClickListener implements View.OnClickListener {

    final ChatEntryActivity activity;

    ChatEntryToggleClickListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Each click flips both the input button's visibility and refreshFailed, then switches
        // between voice and text input.
        if (activity.inputExpButton.getVisibility() == View.GONE) {
            activity.inputExpButton.setVisibility(View.VISIBLE);
        } else {
            activity.inputExpButton.setVisibility(View.GONE);
        }
        activity.refreshFailed = !activity.refreshFailed;
        activity.toggleVoiceInput();

    }

}

/*
 * Shows the chat delete confirmation dialog through the activity's static helper when the bound
 * view is clicked.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Click listener that shows the delete dialog.
 */
final class ChatSettingClickListener implements View.OnClickListener {
    final ChatSettingActivity activity;

    ChatSettingClickListener(ChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ChatSettingActivity.showDeleteConfirm(activity);
    }
}

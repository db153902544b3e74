package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and runs the confirmed action.
 */
final class ChatSettingConfirmListener implements DialogInterface.OnClickListener {
    final ChatSettingActivity activity;

    ChatSettingConfirmListener(ChatSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses the dialog before deleting the chat.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ChatSettingActivity.deleteChat(activity);
    }
}

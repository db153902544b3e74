package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and hides the members adapter.
 */
final class ChatSettingDismissListener implements DialogInterface.OnClickListener {
    final ChatSettingActivity activity;

    ChatSettingDismissListener(ChatSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses first, then leaves the members' edit mode when they exist.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.membersAdapter != null) {
            activity.membersAdapter.exitEditMode();
        }
    }
}

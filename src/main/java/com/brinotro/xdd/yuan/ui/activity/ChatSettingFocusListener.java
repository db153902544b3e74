package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Focus change listener to hide the members adapter.
 */
final class ChatSettingFocusListener implements View.OnFocusChangeListener {
    final ChatSettingActivity activity;

    ChatSettingFocusListener(ChatSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Any focus change, gained or lost, leaves the members' edit mode.
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (activity.membersAdapter != null) {
            activity.membersAdapter.exitEditMode();
        }
    }
}

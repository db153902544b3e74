package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener to hide the members adapter on touch.
 */
final class ChatSettingTouchListener implements View.OnTouchListener {
    final ChatSettingActivity activity;

    ChatSettingTouchListener(ChatSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Leaves the members' edit mode on any touch, then returns false so the touch continues.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (activity.membersAdapter != null) {
            activity.membersAdapter.exitEditMode();
        }
        return false;
    }
}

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
     * Hides the members list on any touch, then returns false so the touch continues.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (activity.membersAdapter != null) {
            activity.membersAdapter.hide();
        }
        return false;
    }
}

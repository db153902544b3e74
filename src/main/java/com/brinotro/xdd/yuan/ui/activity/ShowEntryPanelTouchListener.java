/*
 * Notifies the activity's panel toggle with true on every touch event of the bound view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that notifies the activity's panel toggle.
 */
final class ShowEntryPanelTouchListener implements View.OnTouchListener {
    final ChatEntryActivity activity;

    ShowEntryPanelTouchListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        activity.onPanelToggled(true);
        // Returns false so the touch still reaches the view's own handling.
        return false;
    }
}

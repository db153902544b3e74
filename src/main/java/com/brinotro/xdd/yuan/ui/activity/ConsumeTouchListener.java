/*
 * Returns true for every touch, so each event on the view is marked as consumed and goes no
 * further.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

    final ChatEntryActivity activity;

    ConsumeTouchListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}

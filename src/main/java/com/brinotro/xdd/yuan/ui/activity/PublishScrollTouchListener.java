/*
 * Stops parent views from intercepting touches while a finger is on this view, so the view can
 * scroll inside its parent.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class PublishScrollTouchListener implements android.view.View.OnTouchListener {
    final PublishActivity activity;

    PublishScrollTouchListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // Masking with 0xff removes the pointer index. Only ACTION_UP (1) lets the parent
        // intercept again.
        switch (motionevent.getAction() & 0xff) {
        default:
            break;

        case 1:
            view.getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        return false;
    }
}

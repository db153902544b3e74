/*
 * On each touch event, including moves, this runs beforeScroll and posts another
 * TouchScrollRunnable 500 ms later. Returning false leaves the event to the view's own handling.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class TouchScrollListener implements View.OnTouchListener {
    final ForumTopicCommentsActivity activity;

    TouchScrollListener(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        activity.beforeScroll();
        activity.handler.postDelayed(new TouchScrollRunnable(this), 500);
        return false;
    }
}

/*
 * Blocks the touched view's parent from intercepting touch events while a gesture is in progress,
 * and lets the parent intercept again on ACTION_UP.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class ParentInterceptTouchListener implements View.OnTouchListener {

    final RepostActivity activity;

    ParentInterceptTouchListener(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);

        // ACTION_MASK removes the pointer index, so multi-touch actions are compared by their
        // action alone.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Returning false leaves the event for the view's own handling.
        return (false);
    }
}

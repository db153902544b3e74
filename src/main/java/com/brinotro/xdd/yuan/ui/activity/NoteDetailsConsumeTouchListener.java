/*
 * Consumes every touch on the bound view by returning true, so the view's own handling receives
 * nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class NoteDetailsConsumeTouchListener implements View.OnTouchListener {
    final NoteDetailsActivity activity;

    NoteDetailsConsumeTouchListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}

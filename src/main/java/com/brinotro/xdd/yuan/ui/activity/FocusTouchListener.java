/*
 * Calls getDialogContext on NoteDetailsActivity for every touch event, whatever its action.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class FocusTouchListener implements View.OnTouchListener {
    final NoteDetailsActivity activity;

    FocusTouchListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.getDialogContext();
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }
}

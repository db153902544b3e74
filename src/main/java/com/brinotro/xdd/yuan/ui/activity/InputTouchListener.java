/*
 * On the first touch of a gesture, closes NoteDetailsActivity's emotion panel and soft keyboard,
 * then lets the touch carry on.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class InputTouchListener implements View.OnTouchListener {
    final NoteDetailsActivity activity;

    InputTouchListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN (0) acts, so each gesture closes the input once rather than on every
        // move.
        if (motionEvent.getAction() == 0) {
            this.activity.emotionPanel.hide();
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.replyEditor.getWindowToken(), 2);
        }
        // Not consuming the touch leaves scrolling and clicks on the view working.
        return false;
    }
}

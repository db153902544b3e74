/*
 * Hides the soft keyboard from the reply field on any touch, without consuming the touch.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard on touch.
 */
final class HideKeyboardOnTouchListener implements View.OnTouchListener {
    final ChatEntryActivity activity;

    HideKeyboardOnTouchListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm;
        imm = (InputMethodManager) activity.messageReplyText.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method manager reports it is active, using
        // the reply field's window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(activity.messageReplyText.getWindowToken(), 0);
        }
        // Returning false lets the touch continue to the view's normal handling.
        return false;
    }
}

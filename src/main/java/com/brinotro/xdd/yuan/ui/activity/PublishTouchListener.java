/*
 * Touch handler that, when the finger lifts, closes the soft keyboard and the expression panel so
 * the note input shows again. It returns true for every touch, so the touched view gets no further
 * handling of the event.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class PublishTouchListener implements android.view.View.OnTouchListener {
    final PublishActivity activity;

    PublishTouchListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        // Action 1 is ACTION_UP: hide the keyboard and, if the panel is visible (0), hide it and
        // show the input container.
        if (motionevent.getAction() == 1) {
            InputMethodManager inputmethodmanager = (InputMethodManager) activity.getSystemService("input_method");
            // isActive() with no argument is true when some view is served by the input method.
            // Otherwise the hide call is skipped.
            if (inputmethodmanager.isActive()) {
                inputmethodmanager.hideSoftInputFromWindow(activity.noteEdit.getWindowToken(), 0);
            }
            if (activity.expressionPanel.isVisible() == 0) {
                activity.expressionPanel.hide();
                activity.inputContainer.setVisibility(0);
            }
        }
        return true;
    }
}

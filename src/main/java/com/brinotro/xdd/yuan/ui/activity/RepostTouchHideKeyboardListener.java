/*
 * When a touch ends, hides the soft keyboard attached to the note editor and, if the publish
 * panel's isVisible() reports 0, shows the panel and makes the content container visible.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class RepostTouchHideKeyboardListener implements View.OnTouchListener {

    final RepostActivity activity;

    RepostTouchHideKeyboardListener(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager im = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is only asked to hide while an input method is active.
            if (im.isActive()) {
                im.hideSoftInputFromWindow(activity.noteEditText.getWindowToken(), 0);
            }

            if (activity.publishPanel.isVisible() == 0) {
                activity.publishPanel.show();
                activity.contentContainer.setVisibility(View.VISIBLE);
            }
        }
        // Returning true consumes every touch event, including those other than ACTION_UP.
        return true;
    }

}

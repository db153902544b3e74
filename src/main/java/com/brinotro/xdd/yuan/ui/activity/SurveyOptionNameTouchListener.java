/*
 * Touch handler that hides the soft keyboard of the activity's name input whenever a touch reaches
 * the view it is attached to.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SurveyOptionNameTouchListener implements View.OnTouchListener {

    final SurveyOptionNameActivity activity;

    SurveyOptionNameTouchListener(SurveyOptionNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        InputMethodManager systemService = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide call is made only while the input method manager reports itself active.
        if (systemService.isActive()) {
            systemService.hideSoftInputFromWindow(activity.nameInput.getWindowToken(), 0);
        }
        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }
}

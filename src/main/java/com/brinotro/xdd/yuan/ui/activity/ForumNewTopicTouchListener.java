package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Any touch on the watched view hides the soft keyboard for both the title and content fields when
 * an input method is active.
 */
final class ForumNewTopicTouchListener implements View.OnTouchListener {
        
    final ForumNewTopicActivity activity;
        
    ForumNewTopicTouchListener(ForumNewTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
            InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imeManager.isActive()) {
                imeManager.hideSoftInputFromWindow(activity.topicNameInput.getWindowToken(), 0);
                // Both tokens are passed because the keyboard may belong to either field.
                imeManager.hideSoftInputFromWindow(activity.contentInput.getWindowToken(), 0);
            }
            // Returning false leaves the touch unconsumed, so the view still handles it normally.
            return false;
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard for the comment field whenever the watched view is touched and an input
 * method is active.
 */
final class ForumTopicCommentsTouchListener implements View.OnTouchListener {
    
    final ForumTopicCommentsActivity activity;
    
    ForumTopicCommentsTouchListener(ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imeManager.isActive()) {
            imeManager.hideSoftInputFromWindow(activity.commentInput.getWindowToken(), 0);
        }
        // Returns false so the touch is not consumed, and scrolling or taps on the view still
        // work.
        return false;
    }
}

/*
 * On a click, runs beforeScroll at once, then posts a ClickScrollRunnable to the activity's
 * handler, which selects the last comment row 500 ms later.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ClickScrollListener implements View.OnClickListener {
    final ForumTopicCommentsActivity activity;

    ClickScrollListener(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.beforeScroll();
        activity.handler.postDelayed(new ClickScrollRunnable(this), 500);
    }
}

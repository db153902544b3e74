/*
 * When the watched view gains focus and the activity is not already scrolling, this runs
 * beforeScroll. Losing focus, or gaining focus while scrolling, does nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class FocusScrollListener implements View.OnFocusChangeListener {
    final ForumTopicCommentsActivity activity;

    FocusScrollListener(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (!activity.scrolling && v.isFocused()) {
            activity.beforeScroll();
        }
    }
}

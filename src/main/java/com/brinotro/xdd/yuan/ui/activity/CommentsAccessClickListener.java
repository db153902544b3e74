/*
 * Forwards every click on the view it is attached to to the activity's handleAccessClick and does
 * nothing else itself.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class CommentsAccessClickListener implements View.OnClickListener {
    final ForumTopicCommentsActivity activity;

    CommentsAccessClickListener(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.handleAccessClick();
    }
}

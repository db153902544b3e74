package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Closes the comment panel. The input is reset first, then the panel is set to GONE so it takes no
 * layout space.
 */
final class ForumTopicCommentsClickListener implements View.OnClickListener {

    final ForumTopicCommentsActivity activity;
    
    ForumTopicCommentsClickListener(ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ForumTopicCommentsActivity.resetCommentInput(activity);
        activity.commentPanel.setVisibility(View.GONE);
    }
}

/*
 * Stops replying to a specific user on NoteDetailsActivity: the reply target is cleared and its
 * bar hidden (GONE), as after a successful send in CommentSendCallback.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HideBarClickListener implements View.OnClickListener {
    final NoteDetailsActivity activity;

    HideBarClickListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.replyToUserId = null;
        this.activity.commentReplyContainer.setVisibility(8);
    }
}

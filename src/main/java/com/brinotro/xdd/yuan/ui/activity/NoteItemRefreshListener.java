/*
 * Forwards a comment click from a NoteItemView to NoteDetailsActivity's getDialogContext, the same
 * call made by the comment and edit listeners.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.widget.NoteItemView;

final class NoteItemRefreshListener implements NoteItemView.OnCommentClickListener {
    final NoteDetailsActivity activity;

    NoteItemRefreshListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onCommentClick() {
        this.activity.getDialogContext();
    }
}

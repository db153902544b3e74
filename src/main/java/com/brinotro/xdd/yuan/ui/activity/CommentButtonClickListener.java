/*
 * Handles a click on the comment button of NoteDetailsActivity: getDialogContext is called only
 * when ensureNoteNotDraft returns true, and for a draft note a short toast says it cannot be
 * commented on.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class CommentButtonClickListener implements View.OnClickListener {
    final NoteDetailsActivity activity;

    CommentButtonClickListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.ensureNoteNotDraft()) {
            this.activity.getDialogContext();
        } else {
            this.activity.toaster.showResMessage(R.string.note_detail_cannot_comment_draft, 0);
        }
    }
}

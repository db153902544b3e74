/*
 * Sends the recorded voice reply from NoteDetailsActivity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class ReplyClickListener implements View.OnClickListener {
    final NoteDetailsActivity activity;

    ReplyClickListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Playback is stopped, the record UI reset and the record layout hidden (GONE) before
        // anything is sent, whether or not a recording exists.
        this.activity.stopPlayback();
        this.activity.resetRecordUi();
        this.activity.voiceRecordLayout.setVisibility(8);
        // With 0 seconds nothing is sent and no message is shown; CommentSendTask also requires a
        // voice file path.
        if (this.activity.recordSeconds > 0) {
            if (this.activity.ensureNoteNotDraft()) {
                this.activity.sendComment(1);
            } else {
                this.activity.toaster.showResMessage(R.string.note_detail_cannot_comment_draft, 0);
            }
        }
    }
}

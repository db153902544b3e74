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
        // Playback, preview and the record panel are cleared first; a voice comment is sent only
        // if recordSeconds is positive.
        this.activity.stopPlayback();
        NoteDetailsActivity.releaseVoicePreview(this.activity);
        this.activity.voiceRecordLayout.setVisibility(8);
        if (this.activity.recordSeconds > 0) {
            // Without permission to comment, the recording is not sent and the draft message is
            // shown.
            if (NoteDetailsActivity.canComment(this.activity)) {
                NoteDetailsActivity.sendVoiceComment(this.activity);
            } else {
                this.activity.toaster.show(R.string.note_detail_cannot_comment_draft, 0);
            }
        }
    }
}

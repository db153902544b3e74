/*
 * Closes the voice record panel of NoteDetailsActivity without sending: the record UI is reset,
 * the layout hidden (GONE) and playback stopped.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ReplyHideClickListener implements View.OnClickListener {
    final NoteDetailsActivity activity;

    ReplyHideClickListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.resetRecordUi();
        this.activity.voiceRecordLayout.setVisibility(8);
        this.activity.stopPlayback();
    }
}

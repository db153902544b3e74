/*
 * Drives voice recording on NoteDetailsActivity from press and release on the bound view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class NoteDetailsVoiceRecordTouchListener implements View.OnTouchListener {
    final NoteDetailsActivity activity;

    NoteDetailsVoiceRecordTouchListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean z = true;
        // Touches are consumed only when voicePlayState is 1: down stops playback, starts
        // recording and shows its time; up stops recording.
        if (this.activity.voicePlayState == 1) {
            // Only down (0) and up (1) act; other actions in state 1, such as moves, are still
            // consumed without effect.
            switch (motionEvent.getAction()) {
                case 0:
                    this.activity.stopPlayback();
                    this.activity.startRecording();
                    this.activity.updateRecordTime();
                    break;
                case 1:
                    this.activity.stopRecording();
                    break;
            }
        } else {
            // Any other state leaves the touch unconsumed, so the view handles it normally.
            z = false;
        }
        return z;
    }
}

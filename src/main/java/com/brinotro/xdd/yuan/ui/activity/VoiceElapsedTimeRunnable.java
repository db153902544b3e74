/*
 * Counts recording seconds on NoteDetailsActivity, running again each second through recordTimer
 * while recorder is non-null.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class VoiceElapsedTimeRunnable implements Runnable {
    final NoteDetailsActivity activity;

    VoiceElapsedTimeRunnable(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void run() {
        if (this.activity.recorder != null) {
            // Incremented before the check, so the 122nd tick stops recording; the label is still
            // updated and the timer reposted, and the chain ends on the first run that finds
            // recorder null.
            this.activity.recordSeconds++;
            // Recording stops automatically at the time limit
            if (this.activity.recordSeconds >= 122) {
                this.activity.stopRecording();
            }
            this.activity.updateRecordTime();
            this.activity.uiHandler.postDelayed(this.activity.recordTimer, 1000);
        }
    }
}

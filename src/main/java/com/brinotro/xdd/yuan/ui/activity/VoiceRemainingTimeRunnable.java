/*
 * Shows the remaining playback time on NoteDetailsActivity, reposting playTimer each second while
 * player is non-null.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.util.StringUtils;

final class VoiceRemainingTimeRunnable implements Runnable {
    final NoteDetailsActivity activity;

    VoiceRemainingTimeRunnable(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void run() {
        if (this.activity.player != null) {
            // Whole seconds left: a duration of 65000 ms at position 12500 gives 52500 / 1000 =
            // 52.
            this.activity.playTimeText.setText(StringUtils.formatDuration((this.activity.player.getDuration() - this.activity.player.getCurrentPosition()) / 1000));
            this.activity.uiHandler.postDelayed(this.activity.playTimer, 1000);
        }
    }
}

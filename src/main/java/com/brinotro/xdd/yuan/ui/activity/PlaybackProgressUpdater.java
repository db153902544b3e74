/*
 * Shows the remaining voice playback time and re-posts the activity's timer runnable every second
 * while a media player exists.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.util.StringUtils;

/**
 * Updates playback progress display.
 */
final class PlaybackProgressUpdater implements Runnable {
    final ChatEntryActivity activity;

    PlaybackProgressUpdater(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mediaPlayer != null) {
            // Remaining milliseconds are divided by 1000 in integer division. For example,
            // duration 30000 and position 12500 give 17 seconds.
            int seconds = (activity.mediaPlayer.getDuration() - activity.mediaPlayer.getCurrentPosition()) / 1000;
            activity.voicePlayTime.setText(StringUtils.formatDuration(seconds));

            // The loop stops once mediaPlayer is null.
            activity.handler.postDelayed(activity.playTimerRunnable, 1000);
        }
    }
}

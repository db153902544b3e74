/*
 * Counts down the time left in voice playback once a second, showing whole seconds. When none
 * remain, it restores the play icon and shows the full recording length.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.util.StringUtils;

final class PublishVoiceProgressRunnable implements Runnable {
    final PublishActivity activity;

    PublishVoiceProgressRunnable(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void run() {
        if (activity.mediaPlayer != null) {
            // Integer division rounds down. For example, 2500 ms left gives 2, and anything under
            // 1000 ms gives 0, which ends the countdown.
            int i = (activity.mediaPlayer.getDuration() - activity.mediaPlayer.getCurrentPosition()) / 1000;
            if (i == 0) {
                activity.voicePlayButton.setImageResource(R.drawable.voice_play_bt);
                activity.voiceTime.setText(StringUtils.formatDuration(activity.recordTime));
            } else {
                activity.voiceTime.setText(StringUtils.formatDuration(i));
                // Reschedules voiceProgressRunnable one second later while time remains.
                activity.handler.postDelayed(activity.voiceProgressRunnable, 1000L);
            }
        }
    }
}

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
        if (activity.player != null) {
            // Remaining whole units, truncated: (5400 - 1200) / 1000 = 4.
            int i = (activity.player.getDuration() - activity.player.getCurrentPosition()) / 1000;
            // At zero the play icon and full duration come back and nothing is reposted, ending
            // the loop.
            if (i == 0) {
                activity.voicePlayButton.setImageResource(R.drawable.voice_play_bt);
                activity.voiceTimeView.setText(StringUtils.formatDuration(activity.voiceDuration));
            } else {
                activity.voiceTimeView.setText(StringUtils.formatDuration(i));
                // Reschedules voiceProgressTask one second later while time remains.
                activity.voiceProgressView.postDelayed(activity.voiceProgressTask, 1000L);
            }
        }
    }
}

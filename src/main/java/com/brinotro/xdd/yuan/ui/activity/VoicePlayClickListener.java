package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class VoicePlayClickListener implements View.OnClickListener {

    final ChatEntryActivity activity;

    VoicePlayClickListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Toggles preview playback and swaps the icon and label to match. When no player exists
        // yet, the first click starts playing the recording.
        if (activity.mediaPlayer != null) {
            if (activity.mediaPlayer.isPlaying()) {
                activity.mediaPlayer.pause();
                activity.voicePlayIcon.setImageResource(R.drawable.voice_play_active);
                activity.voicePlayPreview.setText(R.string.voice_play_preview);
            } else {
                activity.mediaPlayer.start();
                activity.voicePlayIcon.setImageResource(R.drawable.voice_pause_active);
                activity.voicePlayPreview.setText(R.string.voice_play_pause);
            }
        } else {
            activity.playRecordedVoice();
        }
    }

}

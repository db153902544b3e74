/*
 * Play and pause toggle for the recorded voice clip.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class VoicePlayToggleListener implements View.OnClickListener {
    final PublishActivity activity;

    VoicePlayToggleListener(PublishActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View v) {
        // Without a recording path or with zero recorded time the click does nothing.
        if (this.activity.recordPath == null || this.activity.recordTime == 0) {
            return;
        }
        // With no player yet, playVoice starts playback; a playing clip is paused and its button
        // reset to the play icon; a paused one resumes and restarts progress updates.
        if (this.activity.mediaPlayer == null) {
            this.activity.playVoice();
        } else if (this.activity.mediaPlayer.isPlaying()) {
            this.activity.mediaPlayer.pause();
            this.activity.voicePlayButton.setImageResource(R.drawable.voice_play_bt);
        } else {
            this.activity.mediaPlayer.start();
            this.activity.startPlaybackProgress();
        }
    }
}

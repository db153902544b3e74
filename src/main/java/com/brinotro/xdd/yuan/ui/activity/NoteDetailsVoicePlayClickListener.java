/*
 * Handles taps on the voice control of NoteDetailsActivity using the activity's shared player, and
 * keeps playIcon and previewText offering whatever the next tap will do.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class NoteDetailsVoicePlayClickListener implements View.OnClickListener {
    final NoteDetailsActivity activity;

    NoteDetailsVoicePlayClickListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // With a player, a click toggles pause and resume and swaps icon and label; without one,
        // playback starts fresh.
        if (this.activity.player != null) {
            if (this.activity.player.isPlaying()) {
                this.activity.player.pause();
                this.activity.playIcon.setImageResource(R.drawable.voice_play_active);
                this.activity.previewText.setText(R.string.voice_play_preview);
                // Paused, so the icon and label now offer to resume; returning keeps the tap from
                // also calling start.
                return;
            }
            this.activity.player.start();
            this.activity.playIcon.setImageResource(R.drawable.voice_pause_active);
            this.activity.previewText.setText(R.string.voice_play_pause);
            return;
        }
        // Starting playback from scratch is left to the activity's playVoice.
        this.activity.playVoice();
    }
}

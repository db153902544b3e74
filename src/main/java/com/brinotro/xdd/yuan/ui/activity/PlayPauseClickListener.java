/*
 * Toggles playback of the recorded video. Starting hides the still picture and the play button,
 * while pausing shows only the play button again, so the picture stays hidden.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {

    final AfterCameraActivity activity;

    PlayPauseClickListener(AfterCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.videoView.isPlaying()) {
            activity.videoView.start();
            activity.picView.setVisibility(View.GONE);
            activity.playButton.setVisibility(View.GONE);
        } else {
            activity.videoView.pause();
            activity.playButton.setVisibility(View.VISIBLE);
        }
    }

}

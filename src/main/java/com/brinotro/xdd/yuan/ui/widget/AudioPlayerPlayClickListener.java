/*
 * Click listener that closes the AudioPlayerView it was built with, whichever view was clicked,
 * and keeps no other state.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;

final class AudioPlayerPlayClickListener implements View.OnClickListener {

    final AudioPlayerView playerView;

    AudioPlayerPlayClickListener(AudioPlayerView audioplayerview) {
        this.playerView = audioplayerview;
    }

    public final void onClick(View v) {
        this.playerView.close();
    }
}

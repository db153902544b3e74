package com.brinotro.xdd.yuan.ui.widget;

/**
 * Hides the player's mediaController when run, so the stop can be posted as a Runnable.
 */
final class AudioPlayerStopRunnable implements Runnable {
    
    final AudioPlayerView playerView;
    
    AudioPlayerStopRunnable(AudioPlayerView audioplayerview) {
        this.playerView = audioplayerview;
    }
    
    public final void run() {
        this.playerView.mediaController.hide();
    }
}

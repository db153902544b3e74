/*
 * Forwards each progress value reported by an ApiRequest straight to the owning AudioPlayerView's
 * progress bar, with no scaling or range check.
 */
package com.brinotro.xdd.yuan.ui.widget;

import com.brinotro.xdd.yuan.api.ApiRequest;

final class AudioPlayerProgressListener implements ApiRequest.ProgressListener {
    final AudioPlayerView playerView;
    
    AudioPlayerProgressListener(AudioPlayerView audioplayerview) {
        this.playerView = audioplayerview;
    }
    
    public final void onProgress(int progress) {
        this.playerView.progressBar.setProgress(progress);
    }
}

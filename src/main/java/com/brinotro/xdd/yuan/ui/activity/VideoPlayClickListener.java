/*
 * Handles the play tap for VideoPlayActivity. The first tap marks playback started, hides the play
 * button and preview, then plays the video or calls getDialogContext. Later taps resume the video
 * view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

class VideoPlayClickListener implements View.OnClickListener {
    final VideoPlayActivity activity;

    VideoPlayClickListener(VideoPlayActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        if (!activity.started) {
            activity.markStarted();
            activity.playButton.setVisibility(View.GONE);
            activity.previewImage.setVisibility(View.GONE);
            // With no cached file for videoPath and fromCache unset, the tap ends at
            // getDialogContext.
            if (activity.videoFileCache.findFilePath(activity.videoPath) == null
                    && !activity.fromCache) {
                activity.getDialogContext();
                return;
            }
            // With retryCount at 0, the first tap raises it to 1 and calls playVideo; any other
            // count calls videoView.start instead.
            if (activity.retryCount == 0) {
                activity.retryCount++;
                activity.playVideo();
            } else {
                activity.videoView.start();
            }
        } else {
            activity.videoView.start();
            activity.playButton.setVisibility(View.GONE);
            activity.previewImage.setVisibility(View.GONE);
        }
    }
}

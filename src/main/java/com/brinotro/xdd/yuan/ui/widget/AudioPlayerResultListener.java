/*
 * Task callback that ends the player's download step by hiding the download container on every
 * result. Code 0 calls playDownloaded and 50000 skips error handling. Any other code passes the
 * error to the activity's handleError and closes the player. Unless the early return for a missing
 * activity is taken, requestFocus and showPlayer run last.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class AudioPlayerResultListener implements TaskRunner.TaskCallback {
    final AudioPlayerView playerView;

    AudioPlayerResultListener(AudioPlayerView audioplayerview) {
        this.playerView = audioplayerview;
    }

    public final void onResult(int taskId, AppException ex) {
        this.playerView.downloadContainer.setVisibility(View.GONE);
        if (taskId == 0) {
            this.playerView.playDownloaded();
        } else if (taskId != 50000) {
            // Without an activity this returns early, so requestFocus and showPlayer are
            // skipped.
            if (this.playerView.activity == null)
                return;

            this.playerView.activity.handleError(taskId, ex, -1);
            this.playerView.close();
        }
        this.playerView.requestFocus();
        this.playerView.showPlayer();
    }
}

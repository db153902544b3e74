/*
 * Click handler that moves playback 5000 ms back from the current position, then refreshes
 * progress and calls show(0) on the controller.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;

final class RewindClickListener implements View.OnClickListener {
    final KMediaController controller;

    RewindClickListener(KMediaController kMediaController) {
        this.controller = kMediaController;
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens when no media player is set.
        if (this.controller.mediaPlayer != null) {
            this.controller.mediaPlayer.seekTo(this.controller.mediaPlayer.getCurrentPosition() - 5000);
            this.controller.setProgress();
            this.controller.show(0);
        }
    }
}

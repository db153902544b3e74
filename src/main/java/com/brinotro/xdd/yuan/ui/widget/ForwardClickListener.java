/*
 * Click handler that jumps playback 15000 ms forward from the current position, then refreshes the
 * controller's progress and calls show(0).
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
    final KMediaController controller;

    ForwardClickListener(KMediaController kMediaController) {
        this.controller = kMediaController;
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens when the controller has no media player.
        if (this.controller.mediaPlayer != null) {
            this.controller.mediaPlayer.seekTo(this.controller.mediaPlayer.getCurrentPosition() + 15000);
            this.controller.setProgress();
            this.controller.show(0);
        }
    }
}

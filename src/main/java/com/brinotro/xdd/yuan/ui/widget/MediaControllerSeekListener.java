/*
 * Seek bar listener that turns user drags into seeks on the controller's media player. It pauses
 * the periodic progress message while a drag is in progress and restarts it when the drag ends.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.widget.SeekBar;

final class MediaControllerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final KMediaController controller;

    MediaControllerSeekListener(KMediaController kMediaController) {
        this.controller = kMediaController;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser && this.controller.mediaPlayer != null) {
            // Treats progress as thousandths of the duration, computed in long so the product
            // cannot overflow: progress 500 of a 200000 ms track gives 100000 ms.
            long newposition = (((long) this.controller.mediaPlayer.getDuration()) * ((long) progress)) / 1000;
            this.controller.mediaPlayer.seekTo((int) newposition);
            if (this.controller.currentTimeView != null) {
                this.controller.currentTimeView.setText(this.controller.formatTime((int) newposition));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        // Keeps the controller up for 3600000 ms and stops code 2 messages, so progress updates do
        // not move the thumb while it is being dragged.
        this.controller.show(3600000);
        this.controller.dragging = true;
        this.controller.handler.removeMessages(2);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        this.controller.dragging = false;
        this.controller.setProgress();
        this.controller.updatePausePlay();
        this.controller.show(0);
        // Restarts the progress loop that onStartTrackingTouch stopped.
        this.controller.handler.sendEmptyMessage(2);
    }
}

/*
 * Message loop for KMediaController: code 1 hides the controller, and code 2 refreshes progress
 * and reschedules itself while playback continues. Other codes are ignored.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.os.Handler;
import android.os.Message;

final class MediaControllerHandler extends Handler {
    final KMediaController controller;

    MediaControllerHandler(KMediaController kMediaController) {
        this.controller = kMediaController;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.controller.hide();
                return;
            case 2:
                int pos = this.controller.setProgress();
                // keep updating the progress on the next full second while playing
                if (this.controller.mediaPlayer != null && !this.controller.dragging && this.controller.showing
                        && this.controller.mediaPlayer.isPlaying()) {
                    // The delay lands on the next whole second of playback: pos 3250 gives 1000 -
                    // 250 = 750 ms.
                    sendMessageDelayed(obtainMessage(2), (long) (1000 - (pos % 1000)));
                    return;
                }
                return;
            default:
                return;
        }
    }
}

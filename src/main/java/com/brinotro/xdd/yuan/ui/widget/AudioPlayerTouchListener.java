/*
 * Touch listener that returns true for every event, so it consumes all touches on its view without
 * acting on them.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.MotionEvent;
import android.view.View;

final class AudioPlayerTouchListener implements View.OnTouchListener {
    final AudioPlayerView playerView;

    AudioPlayerTouchListener(AudioPlayerView audioplayerview) {
        this.playerView = audioplayerview;
    }

    public final boolean onTouch(View view, MotionEvent motionevent) {
        return true;
    }
}

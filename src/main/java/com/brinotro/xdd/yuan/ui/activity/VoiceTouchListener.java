/*
 * Press-and-hold recording on the voice button, active only when playState is 1. Pressing releases
 * any player, updates the adapter, starts recording and shows the time, and releasing stops
 * recording.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class VoiceTouchListener implements View.OnTouchListener {

    final ChatEntryActivity activity;

    VoiceTouchListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (activity.playState == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.releasePlayer();
                    activity.notifyAdapterState();
                    activity.startRecording();
                    activity.updateRecordTime();
                    break;
                case MotionEvent.ACTION_UP:
                    // ACTION_UP falls through to default, which only breaks.
                    activity.stopRecording();
                default:
                    break;
            }
            return true;
        } else {
            // With any other playState the touch is not consumed, so it passes on to other
            // handling.
            return false;
        }

    }

}

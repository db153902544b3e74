/*
 * Play button handler: when playState is 3 it calls resumeIfPaused and then hides the controls,
 * and for any other state it calls startPlayback.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class StreamingMediaPlayClickListener implements android.view.View.OnClickListener {

    private final StreamingMediaPlayActivity activity;

    StreamingMediaPlayClickListener(StreamingMediaPlayActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View v) {
        if (activity.playState == 3) {
            com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity.resumeIfPaused(activity);
            activity.hideControls();
        } else {
            activity.startPlayback();
        }
    }

}

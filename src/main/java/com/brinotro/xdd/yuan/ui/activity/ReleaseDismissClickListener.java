/*
 * When playback was paused by a long press, resumes it and clears that flag before dismissing the
 * dialog; otherwise the click only dismisses.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class ReleaseDismissClickListener implements android.content.DialogInterface.OnClickListener {

    private final StreamingMediaPlayActivity activity;

    ReleaseDismissClickListener(StreamingMediaPlayActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        if (activity.pausedByLongPress) {
            activity.resumePlayback();
            com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity.clearPausedByLongPress(activity);
        }
        dialog.dismiss();
    }

}

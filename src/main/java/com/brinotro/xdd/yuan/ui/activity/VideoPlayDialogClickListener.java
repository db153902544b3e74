/*
 * A click on any dialog button resumes playback only when pausedByMenu is set; otherwise it does
 * nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

class VideoPlayDialogClickListener implements DialogInterface.OnClickListener {
    final VideoPlayActivity activity;

    VideoPlayDialogClickListener(VideoPlayActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.pausedByMenu)
            activity.resumePlayback();
    }
}

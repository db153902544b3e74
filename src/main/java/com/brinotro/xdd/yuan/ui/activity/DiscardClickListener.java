/*
 * Discards the capture by deleting the photo for type 1, or stopping playback and deleting the
 * video for type 2. It finishes without setting a result, and any other type just finishes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.util.FileUtil;

final class DiscardClickListener implements View.OnClickListener {

    final AfterCameraActivity activity;

    DiscardClickListener(AfterCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.type == 1) {
            FileUtil.deleteFile(activity.picPath);
        } else if (activity.type == 2) {
            FileUtil.deleteFile(activity.videoPath);
            activity.videoView.stopPlayback();
        }
        activity.finish();
    }

}

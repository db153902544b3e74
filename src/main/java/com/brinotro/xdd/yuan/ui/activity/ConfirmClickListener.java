/*
 * Confirms the capture screen by finishing with RESULT_OK and a true flag extra. For a video (type
 * 2), the file at videoPath is deleted and playback is stopped first, so the caller gets only the
 * flag and no path.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.util.FileUtil;

final class ConfirmClickListener implements View.OnClickListener {

    final AfterCameraActivity activity;

    ConfirmClickListener(AfterCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.type == 2) {
            FileUtil.deleteFile(activity.videoPath);
            activity.videoView.stopPlayback();
        }
        Intent i = new Intent();
        i.putExtra("com.brinotro.xdd.yuan.flag", true);
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

}

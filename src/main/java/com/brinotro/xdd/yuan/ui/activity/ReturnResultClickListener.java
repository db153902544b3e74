/*
 * Accepts the capture and returns it to the caller with RESULT_OK, putting the file path under the
 * String extra and the media type under Type. Type 1 sends picPath. Every other type is treated as
 * video: it sends videoPath with type 2 and stops playback.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ReturnResultClickListener implements View.OnClickListener {

    final AfterCameraActivity activity;

    ReturnResultClickListener(AfterCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        if (activity.type == 1) {
            intent.putExtra("com.brinotro.xdd.yuan.String", activity.picPath);
            intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
        } else {
            intent.putExtra("com.brinotro.xdd.yuan.String", activity.videoPath);
            intent.putExtra("com.brinotro.xdd.yuan.Type", 2);
            activity.videoView.stopPlayback();
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}

/*
 * Stops video recording when the recorder reports its maximum duration or maximum file size, and
 * the size case also shows a short toast. Other info codes are ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.media.MediaRecorder;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;

final class CameraRecordInfoListener implements MediaRecorder.OnInfoListener {

    final CameraActivity activity;

    CameraRecordInfoListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
            // Reaching the duration limit ends recording without any message.
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                activity.stopRecording();
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                Toast.makeText(activity, R.string.video_reach_limit_size, Toast.LENGTH_SHORT).show();
                activity.stopRecording();
                break;
            default:
                break;
        }
    }

}

/*
 * Reports the outcome of saving a video after hiding progress: success shows the app's external
 * directory in a toast, code 50000 shows nothing, and every other code shows a failure toast.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class VideoSaveCallback implements TaskRunner.TaskCallback {

    private final StreamingMediaPlayActivity activity;

    VideoSaveCallback(StreamingMediaPlayActivity a) {
        activity = a;
    }

    @Override
    public final void onResult(int error_code, AppException e) {
        activity.hideProgressDialog();
        if (error_code == 0) {
            String saveDir = com.brinotro.xdd.yuan.util.StoragePaths.getAppExternalDir();
            Toast.makeText(activity, activity.getString(R.string.video_saved, saveDir), Toast.LENGTH_LONG).show();
        } else if (error_code != 50000) {
            Toast.makeText(activity, activity.getString(R.string.video_save_failed), Toast.LENGTH_LONG).show();
        }

        // Runs for every code, so playback that a long press paused resumes and the flag clears
        // whether or not the save worked.
        if (activity.pausedByLongPress) {
            activity.resumePlayback();
            com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity.clearPausedByLongPress(activity);
        }
    }

}

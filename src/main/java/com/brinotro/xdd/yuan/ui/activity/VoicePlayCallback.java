/*
 * Handles the result of fetching media before play or save. On success the source becomes
 * LOCAL_DATA, and autoPlay chooses between playVideo and saveVideo.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class VoicePlayCallback implements TaskRunner.TaskCallback {

    final StreamingMediaPlayActivity activity;
    final boolean autoPlay;

    VoicePlayCallback(StreamingMediaPlayActivity a, boolean z) {
        activity = a;
        autoPlay = z;
    }

    @Override
    public final void onResult(int error_code, AppException e) {
        activity.hideProgressDialog();
        if (error_code == 0) {
            activity.sourceType = com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity.MediaSource.LOCAL_DATA;
            if (autoPlay) {
                activity.playVideo();
            } else {
                com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity.saveVideo(activity);
            }
        } else if (error_code == 20008) {
            // For code 20008 the message comes from the exception itself, so e must not be null
            // with this code.
            Toast.makeText(activity, e.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else if (error_code == 50000) {
            // For 50000 only the save path, where autoPlay is false, resumes playback that a long
            // press paused; the play path leaves that state alone.
            if (!autoPlay && activity.pausedByLongPress) {
                activity.resumePlayback();
                com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity.clearPausedByLongPress(activity);
            }
        } else {
            // Other codes go to handleError with voice_play_fail as the message resource.
            activity.handleError(error_code, e, R.string.voice_play_fail);
        }
    }

}

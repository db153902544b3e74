/*
 * Handles the result of a photo upload. On status 0 it schedules UploadRefreshTimerTask to run
 * once, 500 ms later, on a java.util.Timer thread, and that task finishes the activity with a
 * result. Any other status shows a long failure toast. The progress dialog is hidden in both
 * cases.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.Timer;
import java.util.TimerTask;

final class GalleryUploadCallback implements TaskRunner.TaskCallback {
    final GalleryCoverIconActivity activity;

    GalleryUploadCallback(final GalleryCoverIconActivity aActivity) {
            activity = aActivity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        if (status == 0) {
            final Timer timer = new Timer();
            final TimerTask refreshTask = new UploadRefreshTimerTask(this);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        refreshTask.run();
                    } finally {
                        // Cancelling in finally ends the Timer's thread after its single run, even
                        // if the refresh task throws.
                        timer.cancel();
                    }
                }
            }, 500);
        } else {
            activity.toaster.showResMessage(R.string.photo_upload_failed, Toast.LENGTH_LONG);
        }
        activity.hideProgressDialog();
    }
}

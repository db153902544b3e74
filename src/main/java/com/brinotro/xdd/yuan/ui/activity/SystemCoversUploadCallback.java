/*
 * Completes a cover upload, hiding the progress dialog on both outcomes. Success returns coverUrl
 * to the caller with RESULT_OK and finishes. Failure shows the photo_upload_failed toast and keeps
 * the screen open.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SystemCoversUploadCallback implements TaskRunner.TaskCallback {

    final SystemCoversActivity activity;

    SystemCoversUploadCallback(SystemCoversActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        activity.hideProgressDialog();
        if (errorCode == 0) {
            Intent output = new Intent();
            // This uses the same extra key as the title bar's direct-return path, so the caller
            // reads either outcome the same way.
            output.putExtra("com.brinotro.xdd.yuan.String", activity.coverUrl);
            activity.setResult(Activity.RESULT_OK, output);
            activity.finish();
        } else {
            activity.toaster.showResMessage(R.string.photo_upload_failed, 1);
        }
    }
}

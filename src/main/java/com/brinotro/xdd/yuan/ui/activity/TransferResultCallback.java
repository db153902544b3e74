/*
 * Completes the transfer task, hiding the progress dialog first. On code 0 it returns RESULT_OK
 * with schoolId under the class_id extra and finishes. Otherwise handleError reports the failure
 * and the screen stays open.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TransferResultCallback implements TaskRunner.TaskCallback {

    final TransferActivity activity;

    TransferResultCallback(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException exception) {
        activity.hideProgressDialog();
        if (errorCode == 0) {
            Intent i = new Intent();
            i.putExtra("com.brinotro.xdd.class_id", activity.schoolId);
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        } else {
            activity.handleError(errorCode, exception, -1);
        }
    }
}

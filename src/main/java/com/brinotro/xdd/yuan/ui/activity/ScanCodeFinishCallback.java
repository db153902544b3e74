/*
 * On success, opens ScanFinishConfirmActivity with the scanned text as "uuid" plus every extra
 * this screen was started with, then closes the scan screen; other codes go to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ScanCodeFinishCallback implements TaskRunner.TaskCallback {

    final ScanCodeCaptureActivity activity;

    ScanCodeFinishCallback(ScanCodeCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int err, AppException error) {
        activity.hideProgressDialog();

        if (err == 0) {
            Intent intent = new Intent(activity, ScanFinishConfirmActivity.class);
            intent.putExtra("uuid", activity.resultText);
            // The extras are copied after "uuid" is set, so an incoming "uuid" extra would replace
            // the scanned text.
            if (activity.getIntent().getExtras() != null) {
                intent.putExtras(activity.getIntent().getExtras());
            }
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.handleError(err, error, -1);
        }
    }
}

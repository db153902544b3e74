/*
 * Finishes the school transfer, hiding the progress dialog first. Success returns RESULT_OK with
 * newClassId and newSchoolId under the class_id and school_id extras, then closes the screen.
 * Failure goes to handleError and the screen stays open.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TransferSchoolSubmitCallback implements TaskRunner.TaskCallback {

    final TransferSchoolActivity activity;

    TransferSchoolSubmitCallback(TransferSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        activity.hideProgressDialog();
        if (errorCode == 0) {
            Intent output = new Intent();
            output.putExtra("com.brinotro.xdd.class_id", activity.newClassId);
            // Either id may be null; putExtra then stores null under that key.
            output.putExtra("com.brinotro.xdd.school_id", activity.newSchoolId);
            activity.setResult(Activity.RESULT_OK, output);
            activity.finish();
        } else {
            activity.handleError(errorCode, error, -1);
        }
    }
}

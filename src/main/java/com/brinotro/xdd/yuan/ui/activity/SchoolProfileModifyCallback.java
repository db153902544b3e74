/*
 * Reports the result of saving the school profile. Success shows a long toast and closes the
 * screen; failure shows a long failure toast and leaves the screen open.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SchoolProfileModifyCallback implements TaskRunner.TaskCallback {

    final SchoolProfileEditActivity activity;

    SchoolProfileModifyCallback(SchoolProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int err, AppException error) {
        activity.hideProgressDialog();
        if (err == 0) {
            activity.toaster.showResMessage(R.string.common_modify_succeed, Toast.LENGTH_LONG);
            activity.finish();
        } else {
            // Every nonzero code gets the same message, and the exception is not examined.
            activity.toaster.showResMessage(R.string.common_modify_fail, Toast.LENGTH_LONG);
        }
    }
}

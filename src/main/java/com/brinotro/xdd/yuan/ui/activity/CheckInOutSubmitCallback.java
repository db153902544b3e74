/*
 * Handles the submit task on the check-in/out screen. Status 0 shows submittedRes and finishes.
 * Status 400 reports a student who is not in the class and keeps the screen open. Status 403 shows
 * a not-in-charge message and finishes. Any other status goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class CheckInOutSubmitCallback implements TaskRunner.TaskCallback {
    final CheckInOutActivity activity;

    CheckInOutSubmitCallback(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int status, AppException exception) {
        if (status == 0) {
            Toast.makeText(this.activity, this.activity.submittedRes, 1).show();
            this.activity.finish();
        } else if (status == 400) {
            this.activity.toaster.showResMessage(R.string.check_in_out_error_student_not_in_class, 1);
        } else if (status == 403) {
            Toast.makeText(this.activity, R.string.check_in_out_error_not_charge_of, 1).show();
            this.activity.finish();
        } else {
            this.activity.handleError(status, exception, -1);
        }
    }
}

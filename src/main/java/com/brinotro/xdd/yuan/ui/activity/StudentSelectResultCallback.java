/*
 * Task completion handler for StudentSelectActivity. It hides the progress dialog first on every
 * outcome. Error code 0 then reloads the students, and any other code goes to handleError with -1.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class StudentSelectResultCallback implements TaskRunner.TaskCallback {

    final StudentSelectActivity activity;

    StudentSelectResultCallback(StudentSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        activity.hideProgressDialog();
        if (errorCode == 0) {
            activity.loadStudents();
        } else {
            activity.handleError(errorCode, error, -1);
        }
    }
}

/*
 * Hides progress, then on success reloads users for schoolId, redraws the list and updates the
 * count; on failure it only passes the code to handleError with -1 and leaves the list as it was.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class StudentListReloadCallback implements TaskRunner.TaskCallback {

    final StudentListActivity activity;

    StudentListReloadCallback(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onResult(int error_code, AppException e) {
        activity.hideProgressDialog();
        if (error_code == 0) {
            activity.adapter.loadUsers(activity.schoolId);
            activity.adapter.notifyDataSetChanged();
            activity.updateStudentCount();
        } else {
            activity.handleError(error_code, e, -1);
        }
    }

}

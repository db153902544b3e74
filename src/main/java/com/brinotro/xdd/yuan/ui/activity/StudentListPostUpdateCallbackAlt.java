/*
 * Runs after an update task. Once progress is hidden and a nonzero code has gone to handleError,
 * it still reloads users for schoolId, redraws the list and updates the count.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class StudentListPostUpdateCallbackAlt implements TaskRunner.TaskCallback {

    private final StudentListActivity activity;

    StudentListPostUpdateCallbackAlt(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onResult(int error_code, AppException e) {
        activity.hideProgressDialog();
        if (error_code != 0) {
            activity.handleError(error_code, e, -1);
        }
        activity.adapter.loadUsers(activity.schoolId);
        activity.adapter.notifyDataSetChanged();
        activity.updateStudentCount();
    }

}

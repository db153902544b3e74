/*
 * Finishes a student list load without checking the code: it pushes a copy of a non-empty dataList
 * into the adapter, hides progress, redraws and updates the count.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class StudentListRefreshFlagCallback implements TaskRunner.TaskCallback {

    final StudentListActivity activity;
    final boolean keepEditing;

    StudentListRefreshFlagCallback(StudentListActivity a, boolean k) {
        activity = a;
        keepEditing = k;
    }

    @Override
    public final void onResult(int error_code, AppException e) {
        if (activity.dataList != null && activity.dataList.size() > 0) {
            activity.adapter.setItems(new java.util.ArrayList(activity.dataList));
        }
        activity.hideProgressDialog();
        activity.adapter.notifyDataSetChanged();
        activity.updateStudentCount();
        // Only when keepEditing is false, needsRefresh is cleared and syncClassStudents starts,
        // after the list has been redrawn.
        if (!keepEditing) {
            activity.needsRefresh = false;
            activity.syncClassStudents();
        }
    }

}

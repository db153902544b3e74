/*
 * Handles a task result tied to one captured name. On code 0 or 404 it reloads the students of
 * classId and redraws the list with a fresh count; other codes go to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class StudentListRefreshCallback implements TaskRunner.TaskCallback {

    final StudentListActivity activity;
    private final String name;

    StudentListRefreshCallback(StudentListActivity a, String n) {
        activity = a;
        name = n;
    }

    @Override
    public final void onResult(int error_code, AppException e) {
        activity.hideProgressDialog();
        if (error_code == 0) {
            activity.dataList.clear();
            activity.dataList = activity.adapter.loadStudents(activity.classId);
            // setItems runs only for a non-empty list, so a null or empty result keeps the
            // adapter's current items while the list still redraws.
            if (activity.dataList != null && activity.dataList.size() > 0) {
                // The new ArrayList gives the adapter its own list, separate from the dataList
                // field.
                activity.adapter.setItems(new java.util.ArrayList(activity.dataList));
            }
            activity.adapter.notifyDataSetChanged();
            activity.updateStudentCount();
        } else if (error_code == 404) {
            // On 404 the local rows for the captured name are deleted from StudentDao first, so
            // the reload that follows no longer shows them.
            com.brinotro.xdd.yuan.data.StudentDao.deleteByUser(name);
            activity.dataList.clear();
            activity.dataList = activity.adapter.loadStudents(activity.classId);
            if (activity.dataList != null && activity.dataList.size() > 0) {
                activity.adapter.setItems(new java.util.ArrayList(activity.dataList));
            }
            activity.adapter.notifyDataSetChanged();
            activity.updateStudentCount();
        } else {
            activity.handleError(error_code, e, -1);
        }
    }

}

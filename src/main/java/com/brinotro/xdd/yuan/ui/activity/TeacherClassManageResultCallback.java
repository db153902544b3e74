/*
 * On task completion, success reloads all classes from ClassDao into both the activity and its
 * adapter, and failure is reported through handleError. Loading is hidden on both paths, and the
 * progress dialog is hidden last.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TeacherClassManageResultCallback implements TaskRunner.TaskCallback {

    final TeacherClassManageActivity activity;

    TeacherClassManageResultCallback(TeacherClassManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        if (errorCode == 0) {
            activity.classes = ClassDao.getAllClasses();
            // The adapter is given the same list reference the activity holds, and
            // notifyDataSetChanged redraws the rows from it.
            activity.adapter.items = activity.classes;
            activity.adapter.notifyDataSetChanged();
            TeacherClassManageActivity.hideLoading(activity);
        } else {
            TeacherClassManageActivity.hideLoading(activity);
            activity.handleError(errorCode, error, -1);
        }
        activity.hideProgressDialog();
    }
}

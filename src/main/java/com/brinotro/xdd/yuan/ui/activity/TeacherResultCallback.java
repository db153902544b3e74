package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TeacherResultCallback implements TaskRunner.TaskCallback {

    final TeacherActivity activity;

    TeacherResultCallback(TeacherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        // The initial selection is loaded and the list refreshed on both outcomes, so the list is
        // redrawn even when the request failed.
        TeacherActivity.loadInitialTeachers(activity);
        activity.refreshTeacherList();
        activity.hideProgressDialog();
        if (errorCode != 0) {
            activity.handleError(errorCode, error, -1);
        }
    }
}

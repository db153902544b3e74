/*
 * Task callback that finishes the TeacherActivity whenever its task completes, ignoring the error
 * code and exception, so a failure also closes the screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TeacherFinishCallback implements TaskRunner.TaskCallback {

    final TeacherActivity activity;

    TeacherFinishCallback(TeacherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        activity.finish();
    }
}

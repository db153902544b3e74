/*
 * Ignores the task's code and looks up the class of the activity's user in ClassDao. When one
 * exists, classId is set before loadStudents runs; otherwise nothing changes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class StudentSelectClassRefreshCallback implements TaskRunner.TaskCallback {

    private final StudentSelectActivity activity;

    StudentSelectClassRefreshCallback(StudentSelectActivity a) {
        activity = a;
    }

    @Override
    public final void onResult(int error_code, AppException e) {
        com.brinotro.xdd.yuan.entity.ClassEntity classEntity = com.brinotro.xdd.yuan.data.ClassDao.getClassByUserId(activity.user.id);
        if (classEntity != null) {
            activity.classId = classEntity.id;
            activity.loadStudents();
        }
    }

}

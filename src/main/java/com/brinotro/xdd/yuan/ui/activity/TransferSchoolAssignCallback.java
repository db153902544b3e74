/*
 * After its task completes, success reloads the user for studentId from UserDao into the
 * activity's student field and then calls checkTransfer.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TransferSchoolAssignCallback implements TaskRunner.TaskCallback {

    final TransferSchoolActivity activity;

    TransferSchoolAssignCallback(TransferSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        if (errorCode == 0) {
            activity.student = UserDao.getUser(activity.studentId);
            activity.checkTransfer();
        } else if (errorCode != 50000) {
            activity.handleError(errorCode, error, -1);
        }
    }
}

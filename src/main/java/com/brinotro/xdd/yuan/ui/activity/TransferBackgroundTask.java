/*
 * Background task that runs two requests in order: transferUser with the activity's classId,
 * schoolId and studentId, then createClassList for classId. If the first throws, the second never
 * runs.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class TransferBackgroundTask extends BackgroundTask {

    final TransferActivity activity;

    TransferBackgroundTask(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        ClassRequest.transferUser(activity.classId, activity.schoolId, activity.studentId).execute();
        StudentRequest.createClassList(activity.classId).execute();
    }
}

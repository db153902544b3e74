/*
 * Background task that sends the transfer request matching the student's kind. A kid gets
 * transferClassUser with the old and new class ids; staff get moveStaff with the new school and
 * role type.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class TransferSchoolBackgroundTask extends BackgroundTask {

    final TransferSchoolActivity activity;

    TransferSchoolBackgroundTask(TransferSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        if (this.activity.student.isKid()) {
            ClassRequest.transferClassUser(activity.studentId, activity.newSchoolId, activity.classId, activity.newClassId)
                    .execute();
        } else if (this.activity.student.isStaff()) {
            ClassRequest.moveStaff(activity.studentId, activity.newSchoolId, activity.newRoleType)
                    .execute();
        }
    }
}

/*
 * Background work for the class list. It syncs school info, stores the returned school on the
 * activity, and then fetches either that school's classes, when the profile manages the school, or
 * the user's own classes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.SchoolSyncRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ClassListLoadTask extends BackgroundTask {
    final ClassListActivity activity;

    ClassListLoadTask(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        SchoolSyncRequest req = SchoolSyncRequest.forSchoolInfo();
        req.execute();
        this.activity.school = req.getSchool();
        // When no school comes back, no class request is made.
        if (this.activity.school != null) {
            if (this.activity.profile.isManagingSchool()) {
                ClassRequest.forSchool(this.activity.school.id).execute();
            } else {
                ClassRequest.forMyClasses().execute();
            }
        }
    }
}

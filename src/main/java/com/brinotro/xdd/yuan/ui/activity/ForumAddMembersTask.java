/*
 * Background work for adding forum members. It looks up the class that belongs to
 * activity.classUserId. It then runs the user list request first and the class student list
 * request second, each one blocking.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ForumAddMembersTask extends BackgroundTask {
    
    final ForumAddMembersActivity activity;
    
    ForumAddMembersTask(ForumAddMembersActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void execute() throws Exception {
        ClassEntity cls = ClassDao.getClassByUserId(activity.classUserId);
        // Without a matching class neither request is sent, and the task completes without error.
        if (cls != null) {
            UserListRequest.create().execute();
            StudentRequest.createClassList(cls.id).execute();
        }
    }
}

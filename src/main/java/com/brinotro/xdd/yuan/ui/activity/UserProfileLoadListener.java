/*
 * Binds the profile once the user load succeeds and UserDao returns the user. A failure closes the
 * screen only when there is no user to show.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class UserProfileLoadListener implements TaskRunner.TaskCallback {
    final UserProfileActivity activity;

    UserProfileLoadListener(UserProfileActivity act) {
        activity = act;
    }

    @Override
    public final void onResult(int code, AppException e) {
        if (code == 0) {
            activity.user = UserDao.getUser(activity.userId);
            // A successful load that finds no stored user leaves the screen unchanged.
            if (activity.user != null) {
                activity.bindUserInfo();
            }
        } else {
            if (activity.user == null)
                activity.finish();
        }
    }
}

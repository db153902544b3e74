/*
 * Runs when its task finishes, whatever the status or exception. It reads the user for studentId
 * from UserDao into activity.user, then sets the title bar's right-side visibility from
 * getDialogContext.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class GalleryLoadCallback implements TaskRunner.TaskCallback {
    final GalleryCoverIconActivity activity;

    GalleryLoadCallback(final GalleryCoverIconActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        activity.user = UserDao.getUser(activity.studentId);
        activity.titleBar.setRightVisible(activity.getDialogContext());
    }
}

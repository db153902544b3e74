/*
 * Handles the user info fetch. Success reloads the user from UserDao and, when refreshAfterSuccess
 * is set, refreshes the header and stats. Failure ends the refresh and reports the error.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TimelineUserLoadListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity activity;
    /**
     * When false, success only replaces activity.user without redrawing the header or stats.
     */
    final boolean refreshAfterSuccess;

    TimelineUserLoadListener(UserTimelineActivity act, boolean refresh) {
        activity = act;
        refreshAfterSuccess = refresh;
    }

    @Override
    public final void onResult(int code, AppException e) {
        if (code == 0) {
            activity.user = UserDao.getUser(activity.userId);
            if (this.refreshAfterSuccess) {
                activity.refreshHeader();
                activity.updateUserStats();
            }
        } else {
            activity.onRefreshComplete();
            activity.handleError(code, e, -1);
        }

        // Code 50000 loads nothing more. Every other outcome, success included, loads the notes.
        if (code != 50000) {
            activity.loadInitialNotes();
        }
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TimelineReloadListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity activity;
    /**
     * This is always false, so a successful reload always refreshes notes.
     */
    final boolean skipReload;

    TimelineReloadListener(UserTimelineActivity act) {
        activity = act;
        skipReload = false;
    }

    @Override
    public final void onResult(int code, AppException e) {
        // Success resets the timeline and then refetches notes. Failure ends the refresh and
        // loads the stored notes before reporting the error.
        if (code == 0) {
            activity.setupTimeline();
            activity.reloadProfileAvatar();
            if (!skipReload)
                activity.fetchUserInfo(false);
        } else {
            activity.onRefreshComplete();
            activity.loadInitialNotes();
            activity.handleError(code, e, -1);
        }
    }
}

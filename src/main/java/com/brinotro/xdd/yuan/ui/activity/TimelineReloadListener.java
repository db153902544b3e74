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
        // Success resets the timeline and then refetches notes. Failure clears both waiting
        // indicators before reporting the error.
        if (code == 0) {
            activity.resetTimeline();
            activity.hideScrollTopView();
            if (!skipReload)
                activity.refreshNotes(false);
        } else {
            activity.hideWaitingProgress();
            activity.hideWaitingText();
            activity.handleError(code, e, -1);
        }
    }
}

/*
 * After the profile load succeeds, rebuilds the timeline and header, then fetches more data. Type
 * 2 users, secretary timelines and kids get fetchUserInfo(true); everyone else gets
 * fetchUserDetails.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TimelineProfileLoadListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity activity;

    TimelineProfileLoadListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onResult(int code, AppException e) {
        if (code == 0) {
            activity.setupTimeline();
            activity.refreshHeader();

            if (activity.user.type == 2) {
                activity.fetchUserInfo(true);
            } else {
                if (activity.isSecretary || (activity.user.isKid())) {
                    activity.fetchUserInfo(true);
                } else
                    activity.fetchUserDetails();
            }
        } else {
            activity.handleError(code, e, -1);
            // A failure finishes the activity only when no user was loaded, so a user already held
            // stays on screen.
            if (activity.user == null) {
                activity.finish();
            }
        }
    }
}

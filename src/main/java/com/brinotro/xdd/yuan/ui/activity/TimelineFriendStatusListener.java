/*
 * Completes a friend request from the timeline, hiding the spinner in every case. Success swaps
 * the add-friend view for the waiting text, 403 shows the friend-limit toast, and any other code
 * goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TimelineFriendStatusListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity activity;

    TimelineFriendStatusListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onResult(int code, AppException e) {
        activity.waitingProgressBar.setVisibility(View.GONE);
        if (code == 0) {
            activity.waitingProgressBar.setVisibility(View.GONE);
            activity.waitingTextView.setVisibility(View.VISIBLE);
            activity.addFriendView.setVisibility(View.GONE);
        } else if (code == 403) {
                Toast.makeText(activity, R.string.add_friend_limit, Toast.LENGTH_SHORT).show();

        } else {
            activity.handleError(code, e, -1);
        }
    }
}

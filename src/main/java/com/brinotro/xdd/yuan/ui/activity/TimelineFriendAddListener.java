/*
 * Completes an add-friend request, hiding the spinner first. Success reloads the connection
 * between the current account and the viewed user, redraws the cover layout and refetches user
 * info with refresh set.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ConnectionDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TimelineFriendAddListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity activity;

    TimelineFriendAddListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onResult(int code, AppException e) {
        activity.waitingProgressBar.setVisibility(View.GONE);
        if (code == 0) {
            activity.connection = ConnectionDao.getConnection(AccountDao
                    .getCurrentUserId(), activity.userId);
            activity.updateCoverLayout();
            activity.fetchUserInfo(true);
        } else if (code == 403) {
                Toast.makeText(activity, R.string.add_friend_limit, Toast.LENGTH_SHORT).show();
        } else {
            activity.handleError(code, e, -1);
        }
    }
}

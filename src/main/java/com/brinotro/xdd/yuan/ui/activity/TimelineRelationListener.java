package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ConnectionDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TimelineRelationListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity activity;

    TimelineRelationListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onResult(int code, AppException e) {
        // Code 50000 is ignored entirely and leaves all state as it was.
        if (code == 50000) {
            return;
        }
        activity.connection = ConnectionDao.getConnection(AccountDao.getCurrentUserId(), activity.userId);
        // A 404 with a local connection deletes that connection, so the code below treats the user
        // as unconnected.
        if (code == 404 && activity.connection != null) {
            ConnectionDao.delete(activity.connection);
            activity.connection = null;
        }
        // Only type 1 users go through the relation handling below. All others load notes straight
        // away.
        if (activity.user.type != 1) {
            activity.fetchUserInfo(true);
            return;
        }
        // No connection or a pending one goes through the branches below. An established
        // connection loads notes on success and otherwise ends the refresh.
        if (activity.connection == null || activity.connection.pending) {
            // Pending but inactive: a failure ends the refresh, and success fetches the common
            // friends.
            if (activity.connection != null && activity.connection.pending && !activity.connection.active) {
                if (code != 0) {
                    activity.onRefreshComplete();
                    activity.loadInitialNotes();
                    return;
                }
                activity.refreshConnection();
            } else {
                // Otherwise the list and header are shown first. Codes other than 0 and 404 stop
                // before fetching the common friends.
                activity.updateCoverLayout();
                activity.setupFooter();
                activity.headerProgressBar.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                activity.refreshHeader();
                if ((code != 0) && (code != 404)) {
                    return;
                }
                activity.refreshConnection();
            }
        } else if (code == 0) {
            activity.fetchUserInfo(true);
        } else {
            activity.onRefreshComplete();
            activity.loadInitialNotes();
        }
    }
}

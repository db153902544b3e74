/*
 * Completes the common-friends request for UserTimelineActivity. On success it counts the stored
 * connections for the viewed user, ordered by identity, and writes a singular, plural or none
 * label to commonCountView. On failure it reports the error and shows the none label. Either way,
 * a pending but inactive connection then loads the initial notes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ConnectionDao;
import com.brinotro.xdd.yuan.entity.Connection;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.List;

final class TimelineCommonFriendsListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity activity;

    TimelineCommonFriendsListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onResult(int code, AppException e) {
        String countText;
        if (code == 0) {
            List<Connection> connections = ConnectionDao.queryListDetailed(Connection.class,
                    false, "user_id=?", new String[]{activity.userId}, null,
                    null, "identity desc", null);
            // The count is kept in requestState and chooses the label: 3 gives the plural string
            // formatted with 3, 1 gives the singular string formatted with 1, and 0 gives the
            // no-common-friends text.
            activity.requestState = connections.size();
            countText = activity.requestState > 1 ? String.format(activity
                    .getString(R.string.common_friends), activity.requestState)
                    : (activity.requestState == 1 ? String.format(activity
                    .getString(R.string.common_friend),
                    activity.requestState) : activity
                    .getString(R.string.no_common_friends));
            activity.commonCountView.setText(countText);
        } else {
            activity.handleError(code, e, -1);
            activity.commonCountView.setText(R.string.no_common_friends);
        }
        // This runs on both outcomes: a pending, inactive connection loads the notes.
        if (activity.connection != null && activity.connection.pending && !activity.connection.active) {
            activity.loadInitialNotes();
        }
    }
}

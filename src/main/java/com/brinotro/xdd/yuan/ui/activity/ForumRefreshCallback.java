/*
 * Updates the comment page after a topic request finishes. Status 0 and status 404 both reload the
 * topic through loadTopic and rebind it, so for 404 the page shows whatever loadTopic returns.
 * Status 403 shows the not-a-member message and opens the forum, and any other status goes to
 * handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ForumRefreshCallback implements TaskRunner.TaskCallback {
    final ForumTopicCommentsActivity activity;

    ForumRefreshCallback(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        if (status == 0) {
            activity.topic = activity.loadTopic();
            activity.bindTopic(activity.topic);
        } else if (status == 404) {
            activity.topic = activity.loadTopic();
            activity.bindTopic(activity.topic);
        } else if (status == 403) {
            activity.toaster.showMessage(activity.getString(R.string.forum_error_not_forum_member), Toast.LENGTH_SHORT);
            activity.openForum();
        }
        else {
            activity.handleError(status, exception, -1);
        }
    }
}

/*
 * Updates the topic header after a request finishes. Status 0 reloads the topic, rebinds only the
 * header view and calls refreshHeader, leaving the comment list as it is. Status 403 shows the
 * not-a-member message and opens the forum. Status 404 shows not-found, signals the topic's
 * removal and closes the page, and any other status goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SubscribeCallback implements TaskRunner.TaskCallback {
    final ForumTopicCommentsActivity activity;

    SubscribeCallback(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        if (status == 0) {
            activity.topic = activity.loadTopic();
            activity.topicHeader.bind(activity.topic, activity);
            activity.refreshHeader();
        } else if (status == 403) {
            activity.toaster.showMessage(activity.getString(R.string.forum_error_not_forum_member), Toast.LENGTH_SHORT);
            activity.openForum();
        } else if (status == 404) {
            activity.toaster.showResMessage(R.string.forum_error_not_fount, Toast.LENGTH_SHORT);
            activity.notifyTopicRemoved();
            activity.finish();
        }
        else {
            activity.handleError(status, exception, -1);
        }
    }
}

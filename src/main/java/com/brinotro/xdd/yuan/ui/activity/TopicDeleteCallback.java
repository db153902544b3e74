/*
 * Reacts to a request whose success removes the topic. Status 0 signals the removal through
 * notifyTopicRemoved and closes the page, and 404 only shows the not-found toast. Status 403 shows
 * the not-a-member message and opens the forum, and other statuses go to handleError. The progress
 * dialog is hidden after every branch.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TopicDeleteCallback implements TaskRunner.TaskCallback {
    final ForumTopicCommentsActivity activity;

    TopicDeleteCallback(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        if (status == 0) {
            activity.notifyTopicRemoved();
            activity.finish();
        } else if (status == 404) {
            activity.toaster.showResMessage(R.string.forum_error_not_fount, Toast.LENGTH_SHORT);
        } else if (status == 403) {
            activity.toaster.showMessage(activity.getString(R.string.forum_error_not_forum_member), Toast.LENGTH_SHORT);
            activity.openForum();
        }
        else {
            activity.handleError(status, exception, -1);
        }
        activity.hideProgressDialog();
    }
}

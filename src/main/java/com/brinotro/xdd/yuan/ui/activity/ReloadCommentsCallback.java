/*
 * Handles the end of a comment reload. Status 0 reloads and rebinds the topic, and 403 shows the
 * not-a-member message and opens the forum. Status 404 only shows the not-found toast, and other
 * statuses go to handleError. After any branch the activity's reload-finished step runs and the
 * progress dialog is hidden.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ReloadCommentsCallback implements TaskRunner.TaskCallback {
    final ForumTopicCommentsActivity activity;

    ReloadCommentsCallback(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        if (status == 0) {
            activity.topic = activity.loadTopic();
            activity.bindTopic(activity.topic);
        } else if (status == 403) {
            activity.toaster.showMessage(activity.getString(R.string.forum_error_not_forum_member), Toast.LENGTH_SHORT);
            activity.openForum();
        } else if (status == 404) {
            activity.toaster.showResMessage(R.string.forum_error_not_fount, Toast.LENGTH_SHORT);
        } else {
            activity.handleError(status, exception, -1);
        }
        activity.onReloadFinished();
        activity.hideProgressDialog();
    }
}

/*
 * Whatever the status, restarts the topic list from the top by setting refreshFromTop and calling
 * loadTopics(-1), the same call a pull-down refresh makes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TopicListReloadCallback implements TaskRunner.TaskCallback {
    final ForumTopicListActivity activity;

    TopicListReloadCallback(final ForumTopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        activity.refreshFromTop = true;
        activity.loadTopics(-1);
    }
}

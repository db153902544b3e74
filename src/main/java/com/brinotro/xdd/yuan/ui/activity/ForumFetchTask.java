/*
 * Background task that requests the comments of activity.topicId from the server, passing -1L as
 * the second argument, and keeps no result of its own.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

/** 讨论回复拉取 */
final class ForumFetchTask extends BackgroundTask {
    final ForumTopicCommentsActivity activity;

    ForumFetchTask(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        //拉取讨论回复
        TopicRequest.forComments(activity.topicId, -1L).execute();
    }
}

/*
 * Background task that puts activity.topicId into a one-element set and sends it through the batch
 * topic request with true, so a single topic goes through the batch call.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

import java.util.HashSet;
import java.util.Set;

final class MarkTopicReadTask extends BackgroundTask {
    final ForumTopicCommentsActivity activity;

    MarkTopicReadTask(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        final Set<String> topicIds = new HashSet<String>();
        topicIds.add(activity.topicId);
        TopicRequest.forTopicBatch(topicIds, true).execute();
    }
}

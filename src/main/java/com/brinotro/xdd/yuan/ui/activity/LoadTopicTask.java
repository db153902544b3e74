/*
 * Background task that requests the topic for activity.topicId from the server. The constructor
 * sets type to TYPE_LOAD_TOPIC and it never changes, so the request in execute runs on every call.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

/** 讨论页请求 */
final class LoadTopicTask extends BackgroundTask {
    LoadTopicTask (final ForumTopicCommentsActivity activity) {
        this.activity = activity;
        type = TYPE_LOAD_TOPIC;
    }

    @Override
    public void execute() throws Exception {
        if ( type == TYPE_LOAD_TOPIC ) {
            TopicRequest.forTopic(activity.topicId).execute();
        }
    }

    final ForumTopicCommentsActivity activity;

    final int type;

    final static int TYPE_LOAD_TOPIC = 0;
}

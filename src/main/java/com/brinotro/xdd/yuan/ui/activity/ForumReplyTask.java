/*
 * Background task that posts activity.text as a reply on the topic, addressed to
 * activity.replyUserId, and then asks the activity to refresh its comments. The refresh runs only
 * after the post returns and is skipped if the post throws.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

/** 提交讨论回复请求 */
final class ForumReplyTask extends BackgroundTask {
    final ForumTopicCommentsActivity activity;

    ForumReplyTask (final ForumTopicCommentsActivity activity) {
        this.activity = activity;
        // type is always TYPE_REPLY, so the post in execute always runs.
        type = TYPE_REPLY;
    }

    @Override
    public void execute() throws Exception {
        if ( type == TYPE_REPLY ) {
            TopicRequest.forCommentPost(activity.topicId, activity.text, activity.replyUserId).execute();
        }
        activity.refreshComments();
    }

    final int type;

    final static int TYPE_REPLY = 2;
}

package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

/**
 * Posts a comment on a forum topic as a BackgroundTask, then reloads the comments.
 */
final class ForumTopicCommentSendTask extends BackgroundTask {
            
    final ForumTopicCommentsActivity activity;
    final int mode;
        
    ForumTopicCommentSendTask(ForumTopicCommentsActivity activity) {
        this.activity = activity;
        // The only constructor sets mode to 0 and the field is final, so the posting branch in
        // execute always runs.
        this.mode = 0;
    }

    @Override
    public final void execute() throws Exception {
        if (mode == 0) {
            String content = activity.commentInput.getText().toString();
            // Sends the current text of the comment field to topicId, with null as the third
            // argument.
            TopicRequest request = TopicRequest.forCommentPost(
                    activity.topicId, content, null);
            request.execute();
            activity.reloadComments();
        }
    }
}

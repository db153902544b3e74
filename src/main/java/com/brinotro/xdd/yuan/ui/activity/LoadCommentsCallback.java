/*
 * Merges an older page of comments into the comment list once its fetch ends, and the activity's
 * load-finished step runs first for every status. On status 0 the page stored for the topic at
 * time is read from TopicCommentDao and inserted right after the load-more row. That row is
 * removed when topicCommentsPage reports no more pages and the row sits at 0, and a scroll is then
 * posted 300 ms later. The adapter is notified for every status.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.data.TopicCommentDao;
import com.brinotro.xdd.yuan.entity.TopicComment;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.List;

final class LoadCommentsCallback implements TaskRunner.TaskCallback {
    final ForumTopicCommentsActivity activity;

    final long time;

    final TopicRequest topicCommentsPage;

    LoadCommentsCallback(final ForumTopicCommentsActivity activity, final long time,
                         final TopicRequest topicCommentsPage) {
        this.activity = activity;
        this.time = time;
        this.topicCommentsPage = topicCommentsPage;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        activity.onCommentsLoadFinished();
        if (status == 0) {
            // The older page goes just below the load-more row, which leads the list at 0.
            final int curCount = activity.adapter.findLoadMorePosition();
            final List<TopicComment> entries = TopicCommentDao.listPage(activity.topicId, time);
            activity.adapter.insertComments(entries, curCount + 1);
            // With nothing older left on the server, the load-more row is removed.
            if (!topicCommentsPage.hasMore() && curCount == 0) {
                activity.adapter.removeComment(curCount);
            }
            activity.handler.postDelayed(new ForumTopicOlderCommentsScrollRunnable(this, entries), 300);
        }
        activity.adapter.notifyDataSetChanged();
    }
}

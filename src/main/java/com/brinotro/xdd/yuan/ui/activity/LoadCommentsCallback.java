package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.data.TopicCommentDao;
import com.brinotro.xdd.yuan.entity.TopicComment;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.runner.TaskRunner;

import java.util.List;

final class LoadCommentsCallback implements TaskRunner.TaskCallback {
    final ForumTopicCommentsActivity activity;

    /**
     * time selects which locally stored page of comments is read after the request.
     */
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
        // Called first, for every status.
        activity.onCommentsLoadFinished();
        if (status == 0) {
            // The count is taken before adding, so the new page goes at curCount + 1. With 10
            // comments, it goes at 11.
            final int curCount = activity.adapter.getCommentCount();
            final List<TopicComment> entries = TopicCommentDao.listPage(activity.topicId, time);
            activity.adapter.addComments(entries, curCount + 1);
            // Only a first page with nothing more to load is marked loaded.
            if (!topicCommentsPage.hasMore() && curCount == 0) {
                activity.adapter.markPageLoaded(curCount);
            }
            activity.handler.postDelayed(new ScrollToEndRunnable2(this, entries), 300);
        }
        // The adapter is notified for every status, failures included.
        activity.adapter.notifyDataSetChanged();
    }
}

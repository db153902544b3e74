/*
 * Starts topic loads from the pull-to-refresh list and records in refreshFromTop which indicator
 * the load callback must stop.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.PullToRefreshListView;

final class TopicListRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    final ForumTopicListActivity activity;

    TopicListRefreshListener(final ForumTopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshFromTop = true;
        activity.loadTopics(-1);
    }

    @Override
    public void onLoadMore() {
        activity.refreshFromTop = false;
        // Pages by creation time: with the last topic created at 1,000,000 ms the request gets
        // 999,999, and an empty list gives -1 and so -2.
        final long lastId = activity.adapter.getCount() > 0 ? activity.adapter
                .getTopic(activity.adapter.getCount() - 1).createAt.getTimeInMillis() : -1;
        activity.loadTopics(lastId - 1);
    }
}

/*
 * Connects the pull-to-refresh list gestures to the feed loaders. A pull-down reloads the latest
 * page using the activity's page size, and a load-more gesture fetches the next page.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.PullToRefreshListView;

final class ActivityRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    
    final ActivityActivity activity;
    
    ActivityRefreshListener(ActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        ActivityActivity.loadLatest(activity, activity.pageSize);
    }

    @Override
    public final void onLoadMore() {
        ActivityActivity.loadMore(activity);
    }
}

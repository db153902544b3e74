package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.PullToRefreshListView;

/**
 * Connects the member list gestures. Pull-to-refresh has an empty body and does nothing. Load-more
 * fetches the next page.
 */
final class ForumMembersRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    
    final ForumMembersActivity activity;
    
    ForumMembersRefreshListener(ForumMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onLoadMore() {
        ForumMembersActivity.loadNextPage(activity);
    }
}

/*
 * Pull-to-refresh listener for the forum list that starts a quiet forum fetch unless one is
 * already loading. Load-more does nothing.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.views.PullToRefreshListView;

final class ForumRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    final ForumFragment fragment;

    ForumRefreshListener(ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // The loading flag is read under the shared static lock, the same lock ForumResultListener
        // holds when it clears the flag.
        synchronized (ForumFragment.lock) {
            if (this.fragment.loading) {
                return;
            }
        }
        ForumFragment.fetchForumsQuietly(this.fragment);
    }

    @Override
    public final void onLoadMore() {
    }
}

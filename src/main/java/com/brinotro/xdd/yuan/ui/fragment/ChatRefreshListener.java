/*
 * Pull-to-refresh listener for the chat list: a pull restarts chat loading through the fragment.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.views.PullToRefreshListView;

final class ChatRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    final ChatFragment fragment;

    ChatRefreshListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        this.fragment.startLoading();
    }

    /**
     * Left empty, so load-more requests from the list have no effect.
     */
    @Override
    public final void onLoadMore() {
    }
}

/*
 * Pull-to-refresh handler for the chat list that loads entries older than the first one shown,
 * unless a load is already running. Load-more only stops the refresh indicator.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;

import java.util.Calendar;

final class ChatEntryRefreshListener implements PullToRefreshListView.PullToRefreshListener {

    final ChatEntryActivity activity;

    ChatEntryRefreshListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        synchronized (activity.lock) {
            if (activity.isLoading) {
                return;
            }
        }
        // createAt stays null when there is no adapter or no first item, and loadMoreEntries then
        // receives null.
        Calendar createAt = null;
        if (activity.chatAdapter != null) {
            ChatEntry firstEntry = (ChatEntry) activity.chatAdapter.getItem(0);
            if (firstEntry != null) {
                createAt = firstEntry.createAt;
            }
        }
        activity.loadMoreEntries(createAt);
    }

    @Override
    public final void onLoadMore() {
        activity.stopRefreshing();
    }

}

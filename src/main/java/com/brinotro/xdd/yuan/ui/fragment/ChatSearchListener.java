package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.views.SearchBar;

/**
 * Search bar hooks for the chat list. listMode is 1 while a search runs and 2 after it is
 * cancelled.
 */
final class ChatSearchListener implements SearchBar.SearchListener {
    final ChatFragment fragment;

    ChatSearchListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void performSearch(String text) throws Exception {
        // Mode and keyword are set before searching, and pull refresh on the chat list is switched off.
        this.fragment.listMode = 1;
        this.fragment.searchKeyword = text;
        this.fragment.chatListView.setPullRefreshEnabled(false);
    }

    @Override
    public final void onSearchResult(int result, AppException exception) {
        if (result == 0) {
            ChatFragment.requestReload(this.fragment, false);
        } else {
            this.fragment.handleError(result, exception, -1);
        }
    }

    @Override
    public final void onSearchCancelled() {
        this.fragment.listMode = 2;
        ChatFragment.requestReload(this.fragment, false);
        // Pull refresh is switched back on only after the chats are reloaded.
        this.fragment.chatListView.setPullRefreshEnabled(true);
    }
}

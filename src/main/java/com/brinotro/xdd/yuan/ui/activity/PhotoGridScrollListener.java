package com.brinotro.xdd.yuan.ui.activity;

import android.widget.AbsListView;

final class PhotoGridScrollListener implements AbsListView.OnScrollListener {
    final /* synthetic */ PhotoGridActivity this$0;

    PhotoGridScrollListener(final PhotoGridActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onScroll(final AbsListView arg1, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Loads more only while scrolling is not idle (state 0), the last item is visible, and at
        // least 32 items are loaded.
        if(this.this$0.pendingIndex != 0 && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= 32) {
            this.this$0.loadMore();
        }
    }

    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        this.this$0.pendingIndex = scrollState;
    }
}

/*
 * Triggers loading more photos when the grid is scrolled to its end. onScrollStateChanged stores
 * the latest scroll state in pendingIndex; onScroll calls loadMore only while that state is not
 * idle (0), the last item is visible and at least 32 items are loaded, e.g. first 20 plus 12
 * visible of 32 total.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.AbsListView;

final class PhotoGridScrollListener implements AbsListView.OnScrollListener {
    final PhotoGridActivity activity;

    PhotoGridScrollListener(final PhotoGridActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if(this.activity.pendingIndex != 0 && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= 32) {
            this.activity.loadMore();
        }
    }

    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        this.activity.pendingIndex = scrollState;
    }
}

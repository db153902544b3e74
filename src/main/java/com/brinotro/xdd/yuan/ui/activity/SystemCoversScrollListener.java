/*
 * Gallery scroll listener that prefetches covers from the first visible position once scrolling
 * comes to rest. It does this only while the gallery's canLoadMore flag is set.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.AbsListView;

final class SystemCoversScrollListener implements AbsListView.OnScrollListener {

    final SystemCoversActivity activity;

    SystemCoversScrollListener(SystemCoversActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll updates made during motion are ignored; prefetching waits for the idle state instead.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (activity.gallery.canLoadMore && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            SystemCoversActivity.prefetchCovers(activity,
                    activity.gallery.getFirstVisiblePosition());
        }
    }
}

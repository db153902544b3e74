/*
 * Pauses the shared ImageCacheManager while the album list is flinging, and resumes it in every
 * other scroll state. On resume the album adapter is redrawn so the visible rows bind again with
 * loading active.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.AbsListView;

import com.brinotro.xdddev.image.cache.ImageCacheManager;

final class ImageSelectScrollListener implements AbsListView.OnScrollListener {
    final ImageSelectActivity activity;

    ImageSelectScrollListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            ImageCacheManager.getInstance().setPaused(true);
        }
        else {
            // Both the idle state and touch scrolling land here, so loading resumes as soon as a
            // fling ends.
            ImageCacheManager.getInstance().setPaused(false);
            activity.albumAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
    }
    
}

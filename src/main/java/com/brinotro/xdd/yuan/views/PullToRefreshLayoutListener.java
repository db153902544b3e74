/*
 * Reads the header content's height on the first global layout, when its size is known, then
 * unregisters itself so later layouts leave headerHeight unchanged.
 */
package com.brinotro.xdd.yuan.views;

import android.view.ViewTreeObserver;

final class PullToRefreshLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final PullToRefreshListView list;
        PullToRefreshLayoutListener(final PullToRefreshListView list) {
            this.list = list;
        }
        @Override
		public final void onGlobalLayout() {
            list.headerHeight = list.headerContent.getHeight();
            list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

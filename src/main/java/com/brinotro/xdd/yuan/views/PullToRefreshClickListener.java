package com.brinotro.xdd.yuan.views;

import android.view.View;

/**
 * Any click on the attached view starts loading more.
 */
final class PullToRefreshClickListener implements View.OnClickListener {
        final PullToRefreshListView list;
        PullToRefreshClickListener(final PullToRefreshListView list) {
            this.list = list;
        }
        @Override
		public final void onClick(final View v) {
            list.startLoadMore();
        }
    }

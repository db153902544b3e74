/*
 * Pull-to-refresh hooks for the visitor list: pulling down does nothing, and load-more calls
 * getDialogContext on the activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.PullToRefreshListView;

final class VisitorRefreshListener implements PullToRefreshListView.PullToRefreshListener {
	
	private final VisitorActivity activity;
	
	VisitorRefreshListener(VisitorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onRefresh() {
		// 不支持下拉刷新
	}
	
	@Override
	public final void onLoadMore() {
		activity.getDialogContext();
	}

}

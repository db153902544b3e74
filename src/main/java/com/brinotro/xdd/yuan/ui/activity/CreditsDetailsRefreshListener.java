/*
 * Feeds the credit-details list's pull gestures. Reaching the end asks for the next page.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.PullToRefreshListView;

final class CreditsDetailsRefreshListener implements PullToRefreshListView.PullToRefreshListener {
	final CreditsDetailsActivity activity;

	CreditsDetailsRefreshListener(CreditsDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		// pull down does nothing
	}

	@Override
	public final void onLoadMore() {
		// If a page is already loading, the request is dropped, so page moves forward only once
		// per load. The load callback is what clears loadingMore.
		if (!activity.loadingMore) {
			activity.page++;
			activity.loadDetails();
		}
	}
}

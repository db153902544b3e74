/*
 * Pull-to-refresh listener for the credit-details list that acts only on load-more; a pull to
 * refresh does nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.PullToRefreshListView;

final class ParentsCreditsDetailsRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    final ParentsCreditsDetailsActivity activity;

    ParentsCreditsDetailsRefreshListener(final ParentsCreditsDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onRefresh() {
    }

    public final void onLoadMore() {
        // Ignored while refreshing is set; otherwise the next page is requested, e.g. index 2
        // becomes 3 before loadDetails runs.
        if(!this.activity.refreshing) {
            this.activity.pageIndex = this.activity.pageIndex + 1;
            this.activity.loadDetails();
        }
    }
}

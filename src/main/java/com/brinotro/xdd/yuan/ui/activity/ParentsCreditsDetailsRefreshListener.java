package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.PullToRefreshListView;

final class ParentsCreditsDetailsRefreshListener implements PullToRefreshListView.PullToRefreshListener {
    final /* synthetic */ ParentsCreditsDetailsActivity this$0;

    ParentsCreditsDetailsRefreshListener(final ParentsCreditsDetailsActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onRefresh() {
    }

    /**
     * Pull-up loads the next page. It is ignored while refreshing, so pageIndex is not advanced
     * twice. Pull-down does nothing.
     */
    public final void onLoadMore() {
        if(!this.this$0.refreshing) {
            this.this$0.pageIndex = this.this$0.pageIndex + 1;
            this.this$0.loadDetails();
        }
    }
}

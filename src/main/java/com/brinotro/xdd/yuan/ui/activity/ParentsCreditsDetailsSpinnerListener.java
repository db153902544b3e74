package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.widget.BasePopupWindow;

final class ParentsCreditsDetailsSpinnerListener implements BasePopupWindow.ResultListener {
    final /* synthetic */ ParentsCreditsDetailsActivity this$0;

    ParentsCreditsDetailsSpinnerListener(final ParentsCreditsDetailsActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onResult(final int itemId) {
        final String title = this.this$0.creditTitles[itemId];
        if(title != null && title.length() > 0) {
            this.this$0.pendingTitle = title;
            // Unboxing throws if pendingTitle has no type mapping.
            this.this$0.detailsType = (Integer) this.this$0.typeByTitle.get(this.this$0.pendingTitle);
            this.this$0.titleActionBar.setTitleText(title);
            // ready makes the result callback scroll the list to the top once.
            this.this$0.ready = true;
            this.this$0.pageIndex = 0;
            // Type 1 never pages, so pull is disabled. Every other type re-enables it before
            // loading.
            if(this.this$0.detailsType == 1) {
                this.this$0.detailsList.setLoadMoreEnabled(false);
            }
            else {
                this.this$0.detailsList.setLoadMoreEnabled(true);
            }

            this.this$0.loadDetails();
        }
    }
}

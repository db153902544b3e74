/*
 * Handles a pick from the credit-details type popup: the chosen title updates the title bar and
 * the details type, paging restarts at 0, and the first page is loaded.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.widget.BasePopupWindow;

final class ParentsCreditsDetailsSpinnerListener implements BasePopupWindow.ResultListener {
    final ParentsCreditsDetailsActivity activity;

    ParentsCreditsDetailsSpinnerListener(final ParentsCreditsDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onResult(final int itemId) {
        final String title = this.activity.creditTitles[itemId];
        // Null or empty titles are ignored, leaving the current type and page untouched.
        if(title != null && title.length() > 0) {
            this.activity.pendingTitle = title;
            this.activity.detailsType = this.activity.typeByTitle.get(this.activity.pendingTitle);
            this.activity.titleActionBar.setTitleText(title);
            // ready makes the result callback pass the type change to the adapter and scroll back
            // to the first row.
            this.activity.ready = true;
            this.activity.pageIndex = 0;
            if(this.activity.detailsType == 1) {
                this.activity.detailsList.setLoadMoreEnabled(false);
            }
            else {
                this.activity.detailsList.setLoadMoreEnabled(true);
            }

            this.activity.loadDetails();
        }
    }
}

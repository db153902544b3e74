/*
 * Handles a pick from the credit-type popup on the ranking screen: a non-empty title becomes the
 * title-bar text, its mapped type index becomes selectedIndex, and the ranking is loaded again;
 * null or empty titles are ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.widget.BasePopupWindow;

final class ParentsCreditsSpinnerListener implements BasePopupWindow.ResultListener {
    final ParentsCreditsActivity activity;

    ParentsCreditsSpinnerListener(final ParentsCreditsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onResult(final int position) {
        final String title = this.activity.creditTitles[position];
        if(title != null && title.length() > 0) {
            this.activity.pendingTitle = title;
            this.activity.titleActionBar.setTitleText(title);
            this.activity.selectedIndex = this.activity.typeByTitle.get(title);
            this.activity.loadCredits();
        }
    }
}

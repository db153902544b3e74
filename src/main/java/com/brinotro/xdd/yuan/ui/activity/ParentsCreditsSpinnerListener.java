package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.widget.BasePopupWindow;

final class ParentsCreditsSpinnerListener implements BasePopupWindow.ResultListener {
    final /* synthetic */ ParentsCreditsActivity this$0;

    ParentsCreditsSpinnerListener(final ParentsCreditsActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    /**
     * position must be within titles or the lookup throws. A null or empty title is ignored and
     * nothing reloads.
     */
    public final void onResult(final int position) {
        final String title = this.this$0.creditTitles[position];
        if(title != null && title.length() > 0) {
            this.this$0.pendingTitle = title;
            this.this$0.titleActionBar.setTitleText(title);
            // Unboxing throws if the title has no entry in typeByTitle.
            this.this$0.selectedIndex = (Integer) this.this$0.typeByTitle.get(title);
            this.this$0.loadCredits();
        }
    }
}

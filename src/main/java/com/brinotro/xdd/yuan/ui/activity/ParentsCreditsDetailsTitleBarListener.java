package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class ParentsCreditsDetailsTitleBarListener implements TitleActionBar.ButtonClickListener {
    final /* synthetic */ ParentsCreditsDetailsActivity this$0;

    ParentsCreditsDetailsTitleBarListener(final ParentsCreditsDetailsActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    /**
     * Left goes back, and middle toggles the title popup. Right runs the activity's action and
     * then closes the popup. Other targets are ignored.
     */
    public final void onButtonClicked(final int target) {
        if(target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            this.this$0.onBackPressed();
        }
        else if(target == TitleActionBar.ClickTarget.TARGET_MIDDLE) {
            this.this$0.titleActionBar.togglePopup();
        }
        else if(target == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            this.this$0.showCreditRules();
            this.this$0.titleActionBar.dismissPopup();
        }
    }
}

/*
 * Routes title-bar taps on the credit-details screen: the left button goes back, the middle one
 * opens or closes the type popup, and the right one shows the credit rules.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class ParentsCreditsDetailsTitleBarListener implements TitleActionBar.ButtonClickListener {
    final ParentsCreditsDetailsActivity activity;

    ParentsCreditsDetailsTitleBarListener(final ParentsCreditsDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onButtonClicked(final int target) {
        if(target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            this.activity.onBackPressed();
        }
        else if(target == TitleActionBar.ClickTarget.TARGET_MIDDLE) {
            this.activity.titleActionBar.togglePopup();
        }
        else if(target == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            this.activity.showCreditRules();
            // The popup is closed after the rules are shown, so it cannot remain open from an
            // earlier middle tap.
            this.activity.titleActionBar.dismissPopup();
        }
    }
}

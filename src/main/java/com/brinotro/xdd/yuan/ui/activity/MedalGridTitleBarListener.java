package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * The left title button goes back. The right button only acts for type 2, where it calls
 * issueSelectedMedals.
 */
final class MedalGridTitleBarListener implements TitleActionBar.ButtonClickListener {
    final MedalGridActivity activity;

    MedalGridTitleBarListener(MedalGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClicked(int index) {

        if (index == TitleActionBar.ClickTarget.TARGET_LEFT) {
            activity.onBackPressed();
        }
        else if (index == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            if (activity.type == 2) {
                activity.issueSelectedMedals();
            }
        }
    }
    
}

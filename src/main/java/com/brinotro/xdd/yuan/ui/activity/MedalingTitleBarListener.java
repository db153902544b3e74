/*
 * Title bar handler for the medaling screen. The left button acts as back; the right button and
 * any other target are ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class MedalingTitleBarListener implements TitleActionBar.ButtonClickListener {
    final MedalingActivity activity;

    MedalingTitleBarListener(MedalingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClicked(int index) {
        if (index == TitleActionBar.ClickTarget.TARGET_LEFT) {
            activity.onBackPressed();
        }
    }
    
}

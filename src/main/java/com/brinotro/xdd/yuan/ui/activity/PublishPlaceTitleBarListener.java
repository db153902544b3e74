/*
 * Title bar handler for the place screen: the left button acts as back, and clicks on any other
 * target are ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class PublishPlaceTitleBarListener implements TitleActionBar.ButtonClickListener {
    final PublishPlaceActivity activity;

    PublishPlaceTitleBarListener(PublishPlaceActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onButtonClicked(int which) {
        if (which == TitleActionBar.ClickTarget.TARGET_LEFT) {
            this.activity.onBackPressed();
        }
    }
}

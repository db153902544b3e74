/*
 * Title bar handler for the publish-progress screen; only the left button does anything, mapping
 * to onBackPressed, while other targets are ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class PublishProgressTitleBarListener implements TitleActionBar.ButtonClickListener {
    final PublishProgressActivity activity;

    PublishProgressTitleBarListener(PublishProgressActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onButtonClicked(int which) {
        if (which == TitleActionBar.ClickTarget.TARGET_LEFT) {
            this.activity.onBackPressed();
        }
    }
}

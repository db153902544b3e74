package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class NotificationTitleBarListener implements TitleActionBar.ButtonClickListener {
    final NotificationCenterActivity activity;

    NotificationTitleBarListener(NotificationCenterActivity notificationCenterActivity) {
        this.activity = notificationCenterActivity;
    }

    @Override
    public final void onButtonClicked(int i) {
        // Button ids are 1-based: 1 (left) goes back, 3 (the home icon on the right) goes home,
        // anything else is ignored.
        switch (i - 1) {
            case 0:
                this.activity.onBackPressed();
                return;
            case 2:
                this.activity.goHome();
                return;
            default:
                return;
        }
    }
}

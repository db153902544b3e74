package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class CheckInOutActionListener implements TitleActionBar.ButtonClickListener {
    final CheckInOutActivity activity;

    CheckInOutActionListener(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClicked(int index) {
        // index is 1-based, hence index - 1. The left button goes back, the right one asks to
        // submit, and any other value is ignored.
        switch (TitleActionBar.ClickTarget.values()[index - 1]) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                this.activity.onBackPressed();
                return;
            case TitleActionBar.ClickTarget.TARGET_RIGHT:
                this.activity.showConfirmDialog();
                return;
            default:
                return;
        }
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class CheckInOutActionListener implements TitleActionBar.ButtonClickListener {
    final CheckInOutActivity activity;

    CheckInOutActionListener(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClicked(int index) {
        // index is 1-based, hence index - 1. Case 1 goes back, case 2 submits, and any other value
        // is ignored.
        switch (CheckInOutActivity$1.a[index - 1]) {
            case 1:
                this.activity.onBackPressed();
                return;
            case 2:
                CheckInOutActivity.submit(this.activity);
                return;
            default:
                return;
        }
    }
}

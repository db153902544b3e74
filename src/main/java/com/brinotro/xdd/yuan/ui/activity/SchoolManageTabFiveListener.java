package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabFiveListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabFiveListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects tab index 5 of the school manage screen.
     */
    @Override
    public final void onClick(View v) {
        activity.selectTabView(5);
    }
}

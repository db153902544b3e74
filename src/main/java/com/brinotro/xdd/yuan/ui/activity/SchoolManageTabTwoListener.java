package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabTwoListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabTwoListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects tab index 2 of the school manage screen.
     */
    @Override
    public final void onClick(View v) {
        activity.selectTabView(2);
    }
}

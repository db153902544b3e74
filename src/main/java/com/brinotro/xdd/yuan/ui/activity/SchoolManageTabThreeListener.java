package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabThreeListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabThreeListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects tab index 3 of the school manage screen.
     */
    @Override
    public final void onClick(View v) {
        activity.selectTabView(3);
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabOneListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabOneListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects tab index 1 of the school manage screen.
     */
    @Override
    public final void onClick(View v) {
        activity.selectTabView(1);
    }
}

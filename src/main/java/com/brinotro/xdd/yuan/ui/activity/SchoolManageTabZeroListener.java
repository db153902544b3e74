package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabZeroListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabZeroListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects tab index 0 of the school manage screen.
     */
    @Override
    public final void onClick(View v) {
        activity.selectTabView(0);
    }
}

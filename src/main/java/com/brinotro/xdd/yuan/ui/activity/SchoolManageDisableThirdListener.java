package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageDisableThirdListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageDisableThirdListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the school staff list, the same action as SchoolManageDisableListener performs.
     */
    @Override
    public final void onClick(View v) {
        activity.openStudentList(false);
    }
}

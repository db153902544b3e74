package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageEnableAltListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageEnableAltListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the headquarters staff list, the same action as SchoolManageEnableListener performs.
     */
    @Override
    public final void onClick(View v) {
        activity.openStudentList(true);
    }
}

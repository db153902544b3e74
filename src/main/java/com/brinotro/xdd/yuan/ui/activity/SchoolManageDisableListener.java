/*
 * Click handler that calls the school manage screen's openStudentList with false, the same call
 * the Alt and Third disable listeners make.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageDisableListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageDisableListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the school staff list (mode 0).
     */
    @Override
    public final void onClick(View v) {
        activity.openStudentList(false);
    }
}

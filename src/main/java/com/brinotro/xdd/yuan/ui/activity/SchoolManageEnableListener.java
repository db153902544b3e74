/*
 * Click handler that calls the school manage screen's openStudentList with true, the same call the
 * Alt and Third enable listeners make.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageEnableListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageEnableListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the headquarters staff list (mode 2).
     */
    @Override
    public final void onClick(View v) {
        activity.openStudentList(true);
    }
}

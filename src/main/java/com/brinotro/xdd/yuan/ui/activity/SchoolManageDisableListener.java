package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageDisableListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageDisableListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Turns campus service off: false forbids it, true opens it.
     */
    @Override
    public final void onClick(View v) {
        activity.doOpenOrForbidCampusService(false);
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageEnableListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageEnableListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Turns campus service on: true opens it, false forbids it.
     */
    @Override
    public final void onClick(View v) {
        activity.doOpenOrForbidCampusService(true);
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageReloadListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageReloadListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the school profile on every click of this view.
     */
    @Override
    public final void onClick(View v) {
        activity.openSchoolProfile();
    }
}

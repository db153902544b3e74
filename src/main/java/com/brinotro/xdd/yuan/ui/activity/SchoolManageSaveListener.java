package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageSaveListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageSaveListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Saves the edited school manage info on every click.
     */
    @Override
    public final void onClick(View v) {
        activity.saveSchoolManageInfo();
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageReloadListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageReloadListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Calls loadSchoolDetailInfo again on every click of this view.
     */
    @Override
    public final void onClick(View v) {
        activity.loadSchoolDetailInfo();
    }
}

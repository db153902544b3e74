package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolProfileTabZeroListener implements View.OnClickListener {

    final SchoolProfileEditActivity activity;

    SchoolProfileTabZeroListener(SchoolProfileEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects tab index 0 of the profile edit screen.
     */
    @Override
    public final void onClick(View v) {
        activity.selectTabView(0);
    }
}

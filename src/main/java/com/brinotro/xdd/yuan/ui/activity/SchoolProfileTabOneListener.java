package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolProfileTabOneListener implements View.OnClickListener {

    final SchoolProfileEditActivity activity;

    SchoolProfileTabOneListener(SchoolProfileEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects tab index 1 of the profile edit screen.
     */
    @Override
    public final void onClick(View v) {
        activity.selectTabView(1);
    }
}

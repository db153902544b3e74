/*
 * Holds only the activity reference and passes each click to it, so all add-class behaviour lives
 * in SchoolManageActivity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageSaveListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageSaveListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the add-class screen on every click.
     */
    @Override
    public final void onClick(View v) {
        activity.openAddClass();
    }
}

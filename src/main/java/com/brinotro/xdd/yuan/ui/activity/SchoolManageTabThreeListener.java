/*
 * Click handler that calls openMasterClassManage with 3; the other tab listeners pass 0, 1, 2 and
 * 5 to the same method.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabThreeListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabThreeListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the class manage screen with usage 3.
     */
    @Override
    public final void onClick(View v) {
        activity.openMasterClassManage(3);
    }
}

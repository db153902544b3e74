/*
 * Click handler that calls openMasterClassManage with 2; the other tab listeners pass 0, 1, 3 and
 * 5 to the same method.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabTwoListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabTwoListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the class manage screen with usage 2.
     */
    @Override
    public final void onClick(View v) {
        activity.openMasterClassManage(2);
    }
}

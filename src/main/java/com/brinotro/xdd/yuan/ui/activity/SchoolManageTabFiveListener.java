/*
 * Click handler that calls openMasterClassManage with 5; the other tab listeners pass 0, 1, 2 and
 * 3 to the same method.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabFiveListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabFiveListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the class manage screen with usage 5.
     */
    @Override
    public final void onClick(View v) {
        activity.openMasterClassManage(5);
    }
}

/*
 * Click handler that calls openMasterClassManage with 1; the other tab listeners pass 0, 2, 3 and
 * 5 to the same method.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabOneListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabOneListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the class manage screen with usage 1.
     */
    @Override
    public final void onClick(View v) {
        activity.openMasterClassManage(1);
    }
}

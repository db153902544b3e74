/*
 * Click handler that calls openMasterClassManage with 0; the other tab listeners pass 1, 2, 3 and
 * 5 to the same method.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolManageTabZeroListener implements View.OnClickListener {

    final SchoolManageActivity activity;

    SchoolManageTabZeroListener(SchoolManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the class manage screen with usage 0.
     */
    @Override
    public final void onClick(View v) {
        activity.openMasterClassManage(0);
    }
}

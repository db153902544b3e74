/*
 * Title bar listener for the school switch screen that treats a left-button click as the back key
 * and ignores every other target.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class SchoolSwitchTitleBarListener implements TitleActionBar.ButtonClickListener {

    final SchoolSwitchActivity activity;

    SchoolSwitchTitleBarListener(SchoolSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClicked(int target) {
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            activity.onBackPressed();
        }
    }
}

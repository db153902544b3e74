/*
 * Handles the profile title bar. Only the left button does anything, acting as back; any other id
 * falls to the empty default.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class UserProfileTitleBarListener implements TitleActionBar.ButtonClickListener {
    final UserProfileActivity activity;

    UserProfileTitleBarListener(UserProfileActivity act) {
        activity = act;
    }

    @Override
    public final void onButtonClicked(int id) {
        switch (id) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }
}

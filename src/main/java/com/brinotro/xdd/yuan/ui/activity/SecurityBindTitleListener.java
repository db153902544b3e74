/*
 * Handles title bar taps. The left button acts as back. The right button submits the email only
 * when the type is 1, and any other right tap does nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class SecurityBindTitleListener implements TitleActionBar.ButtonClickListener {
    final SecurityBindActivity activity;

    SecurityBindTitleListener(SecurityBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClicked(int target) {
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            activity.onBackPressed();
        } else if (target == TitleActionBar.ClickTarget.TARGET_RIGHT && activity.type == 1) {
            SecurityBindActivity.submitEmail(activity);
        }
    }
}

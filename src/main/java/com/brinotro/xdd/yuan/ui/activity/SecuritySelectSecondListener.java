/*
 * On each tap, opens the security screen by passing option 2 to startSecurityActivity; the sibling
 * listeners pass 1 and 3.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SecuritySelectSecondListener implements View.OnClickListener {
    final SecuritySelectActivity activity;

    SecuritySelectSecondListener(SecuritySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SecuritySelectActivity.startSecurityActivity(activity, 2);
    }
}

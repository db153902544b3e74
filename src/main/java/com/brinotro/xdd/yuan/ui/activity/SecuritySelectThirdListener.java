/*
 * On each tap, opens the security screen by passing option 3 to startSecurityActivity; the sibling
 * listeners pass 1 and 2.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SecuritySelectThirdListener implements View.OnClickListener {
    final SecuritySelectActivity activity;

    SecuritySelectThirdListener(SecuritySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SecuritySelectActivity.startSecurityActivity(activity, 3);
    }
}

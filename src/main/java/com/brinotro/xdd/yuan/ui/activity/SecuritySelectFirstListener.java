/*
 * On each tap, opens the security screen by passing option 1 to startSecurityActivity; the sibling
 * listeners pass 2 and 3.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SecuritySelectFirstListener implements View.OnClickListener {
    final SecuritySelectActivity activity;

    SecuritySelectFirstListener(SecuritySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SecuritySelectActivity.startSecurityActivity(activity, 1);
    }
}

/*
 * On each tap, opens SecurityActivity with the Type extra set to 6, passing pendingTitle and 0 to
 * startWithTitleOrPic.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class SettingSecurityListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingSecurityListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, SecurityActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 6);
        activity.startWithTitleOrPic(intent, activity.pendingTitle, 0);
    }
}

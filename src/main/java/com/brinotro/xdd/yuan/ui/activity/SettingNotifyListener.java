/*
 * On each tap, opens SettingNotifyActivity through startWithTitleOrPic, passing the setting
 * activity's pendingTitle and 0.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class SettingNotifyListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingNotifyListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, SettingNotifyActivity.class);
        activity.startWithTitleOrPic(intent, activity.pendingTitle, 0);
    }
}

/*
 * On each tap, starts an update check by calling UpdateChecker.checkUpdateWithin with the setting
 * activity, false and 0L.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.util.UpdateChecker;

final class SettingCacheListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingCacheListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        UpdateChecker.checkUpdateWithin(activity, false, 0L);
    }
}

/*
 * Holds one SettingItemHolder, and its onClick is empty, so a tap on the attached view changes
 * nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SettingItemClickListener implements View.OnClickListener {
    final SettingActivity.SettingItemHolder item;

    SettingItemClickListener(SettingActivity.SettingItemHolder item) {
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Consumes the click without any action.
    }
}

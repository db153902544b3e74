/*
 * Does the same as SettingsClickListener. It marks the settings path as pending, clears the
 * binding path and opens the reset dialog with argument 0.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SettingsEntryClickListener implements View.OnClickListener
{
    final SecurityActivity activity;

    SettingsEntryClickListener(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.pendingSettings = true;
        this.activity.pendingBinding = false;
        this.activity.showResetDialog(0);
    }
}

/*
 * Starts the settings path. It sets pendingSettings and clears pendingBinding so
 * SecuritySettingsCallback opens mode 1, then shows the reset dialog with argument 0.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener
{
    final SecurityActivity activity;

    SettingsClickListener(SecurityActivity activity)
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

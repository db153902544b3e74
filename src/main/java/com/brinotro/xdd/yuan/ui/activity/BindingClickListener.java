/*
 * Starts the binding path. It sets pendingBinding and clears pendingSettings so
 * SecuritySettingsCallback later opens mode 0, then shows the reset dialog with argument 0.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class BindingClickListener implements View.OnClickListener
{
    final SecurityActivity activity;

    BindingClickListener(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.pendingBinding = true;
        this.activity.pendingSettings = false;
        this.activity.showResetDialog(0);
    }
}

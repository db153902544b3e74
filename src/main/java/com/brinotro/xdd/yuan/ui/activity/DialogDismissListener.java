/*
 * Closes the activity's dialog and clears both pending flags, so a later success in
 * SecuritySettingsCallback opens neither the settings mode nor the binding mode.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
    final SecurityActivity activity;

    DialogDismissListener(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.dialog.dismiss();
        this.activity.pendingSettings = false;
        this.activity.pendingBinding = false;
    }
}

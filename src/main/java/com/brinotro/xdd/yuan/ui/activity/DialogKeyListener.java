/*
 * Clears both pending flags when Back is pressed while the dialog is open, matching what
 * DialogDismissListener does for its button.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener
{
    final SecurityActivity activity;

    DialogKeyListener(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.activity.pendingSettings = false;
            this.activity.pendingBinding = false;
        }
        // Returning false leaves the key unconsumed, so the dialog still handles Back itself.
        return false;
    }
}

/*
 * Dismisses the wrong-password dialog, then posts a ShowKeyboardRunnable for the original password
 * field on the main handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import com.brinotro.xdd.yuan.XddApp;

final class PwdRetryClickListener implements DialogInterface.OnClickListener
{
    final PwdModifyCallback callback;

    PwdRetryClickListener(PwdModifyCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // The 100 ms delay lets the dismissal take effect before the keyboard is requested.
        XddApp.mainHandler
                .postDelayed(this.callback.activity.new ShowKeyboardRunnable(
                        this.callback.activity.originPwdInput), 100L);
    }
}

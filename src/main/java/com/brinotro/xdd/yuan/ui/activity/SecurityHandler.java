/*
 * Calls SecurityActivity's updateCountdown for messages whose what is 1 and passes every other
 * message to the default Handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Handler;
import android.os.Message;

final class SecurityHandler extends Handler
{
    final SecurityActivity activity;

    SecurityHandler(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            this.activity.updateCountdown();
        }
        else
        {
            super.handleMessage(msg);
        }
    }
}

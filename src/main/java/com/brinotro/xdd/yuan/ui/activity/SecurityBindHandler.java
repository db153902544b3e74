/*
 * Drives the activity's countdown: each message whose what is 1 calls tickCountdown, and any other
 * message gets the default Handler behaviour.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Handler;
import android.os.Message;

final class SecurityBindHandler extends Handler {
    final SecurityBindActivity activity;

    SecurityBindHandler(SecurityBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            SecurityBindActivity.tickCountdown(activity);
        } else {
            super.handleMessage(msg);
        }
    }
}

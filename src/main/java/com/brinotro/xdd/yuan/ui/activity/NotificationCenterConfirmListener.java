/*
 * Dialog button handler that, on any button press, asks the notification-center screen to switch
 * to the school given by the token captured when the listener was built.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class NotificationCenterConfirmListener implements DialogInterface.OnClickListener {
    final NotificationCenterActivity activity;
    final String token;

    NotificationCenterConfirmListener(final NotificationCenterActivity activity, final String token) {
        super();
        this.activity = activity;
        this.token = token;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        this.activity.switchSchool(this.token);
    }
}

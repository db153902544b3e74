package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class NotificationCenterConfirmListener implements DialogInterface.OnClickListener {
    final /* synthetic */ NotificationCenterActivity this$0;
    final /* synthetic */ String val$token;

    NotificationCenterConfirmListener(final NotificationCenterActivity arg1, final String token) {
        super();
        this.this$0 = arg1;
        this.val$token = token;
    }

    /**
     * Passes the token captured when the dialog was built, not a value read at click time.
     */
    public final void onClick(final DialogInterface arg1, final int arg2) {
        this.this$0.switchSchool(this.val$token);
    }
}

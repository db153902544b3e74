package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class NotificationCenterDismissListener implements DialogInterface.OnClickListener {
    final /* synthetic */ NotificationCenterActivity this$0;

    NotificationCenterDismissListener(final NotificationCenterActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    /**
     * Only closes the dialog. The held activity reference is not used here.
     */
    public final void onClick(final DialogInterface arg1, final int arg2) {
        arg1.dismiss();
    }
}

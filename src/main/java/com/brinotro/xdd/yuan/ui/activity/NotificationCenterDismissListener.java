/*
 * Dialog button handler that only closes the dialog it is attached to; the stored activity
 * reference is not used by the click itself.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class NotificationCenterDismissListener implements DialogInterface.OnClickListener {
    final NotificationCenterActivity activity;

    NotificationCenterDismissListener(final NotificationCenterActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}

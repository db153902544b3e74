/*
 * Lets the back key stop the activity's progress task while the dialog flag is set. It hides the
 * dialog first and interrupts the task only if no interrupt was requested before.
 */
package com.brinotro.xdd.yuan.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyTaskCancelListener implements DialogInterface.OnKeyListener {
    final BaseActivity activity;

    BackKeyTaskCancelListener(final BaseActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.dialogFlag) {
            activity.hideProgressDialog();
            if (activity.progressTask != null
                    && !activity.progressTask.wasInterruptRequested()) {
                activity.progressTask.interrupt();
            }
            // True marks the key as handled; any other key, or back without the flag, returns
            // false and reaches the dialog normally.
            return true;
        }
        return false;
    }
}

/*
 * Lets the back key on the progress dialog stop the activity's running task. This only happens
 * while the activity's dialog flag is set; the listener then hides the dialog and interrupts the
 * progress task.
 */
package com.brinotro.xdd.yuan.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyCancelListener implements
        DialogInterface.OnKeyListener {
    
    final BaseActivity activity;

    BackKeyCancelListener(final BaseActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.dialogFlag) {
            activity.hideProgressDialog();
            // The wasInterruptRequested check keeps a repeated back press from interrupting the
            // same task twice.
            if (activity.progressTask != null
                    && !activity.progressTask.wasInterruptRequested()) {
                activity.progressTask.interrupt();
            }
            // Returning true consumes the key, so the dialog does not also handle back on its own.
            return true;
        }
        return false;
    }
}

/*
 * Lets the back key cancel the picker's progress dialog. It hides the dialog and interrupts
 * loadTask if one exists and has not finished.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChatWithKeyListener implements DialogInterface.OnKeyListener {
    final ChatWithActivity activity;

    ChatWithKeyListener(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. Any other key returns false and is left to the dialog.
        if (keyCode != 4) {
            return false;
        }
        this.activity.progressDialog.hide();
        if (!(this.activity.loadTask == null || this.activity.loadTask.isFinished())) {
            this.activity.loadTask.interrupt();
        }
        return true;
    }
}

/*
 * Closes the dialog whichever button is pressed. The stored activity is never read, so nothing
 * else on the page changes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

/** 退出讨论输入Alert点击动作 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    final ForumTopicCommentsActivity activity;

    DismissDialogListener(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}

/*
 * Confirms leaving the comment page: exitPage runs first, then the slide-right transition is set,
 * then the dialog is dismissed.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import com.brinotro.xdd.yuan.R;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ForumTopicCommentsActivity activity;

    ExitConfirmListener(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        /** 点击退出的是退出 */
        activity.exitPage();
        // overridePendingTransition only affects a transition started or finished just before it,
        // so it must follow exitPage.
        activity.overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
        dialog.dismiss();
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import com.brinotro.xdd.yuan.R;

/**
 * Dialog button that leaves the create screen with a slide-right animation.
 */
final class ForumCreateExitListener implements DialogInterface.OnClickListener {
    
    final ForumCreateActivity activity;
    
    ForumCreateExitListener(ForumCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
        // Android applies a pending transition only when it is called right after finish, so this
        // line must follow finish.
        activity.overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
        dialog.dismiss();
    }
}

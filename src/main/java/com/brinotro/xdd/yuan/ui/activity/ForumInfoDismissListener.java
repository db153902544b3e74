package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

/**
 * Dialog button on the info screen that only dismisses its dialog, with no other effect.
 */
final class ForumInfoDismissListener implements DialogInterface.OnClickListener {
    
    final ForumInfoActivity activity;
    
    ForumInfoDismissListener(ForumInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

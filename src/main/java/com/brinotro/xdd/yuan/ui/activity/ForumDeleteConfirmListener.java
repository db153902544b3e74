/*
 * Positive button of the delete confirmation. It starts the forum deletion on the info screen,
 * then closes the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class ForumDeleteConfirmListener implements DialogInterface.OnClickListener {
    
    final ForumInfoDeleteClickListener parent;
    
    ForumDeleteConfirmListener(ForumInfoDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ForumInfoActivity.deleteForum(parent.activity);
        dialog.dismiss();
    }
}

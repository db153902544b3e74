/*
 * Negative button of the delete confirmation that ForumInfoDeleteClickListener builds. It only
 * closes the dialog, and nothing is deleted.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class ForumDeleteCancelListener implements DialogInterface.OnClickListener {
    
    final ForumInfoDeleteClickListener parent;
    
    ForumDeleteCancelListener(ForumInfoDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Delete button on the forum info screen. It asks for confirmation first, so the deletion runs
 * only from the dialog's OK button.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.widget.SafeAlertDialog;

final class ForumInfoDeleteClickListener implements View.OnClickListener {
    
    final ForumInfoActivity activity;
    
    ForumInfoDeleteClickListener(ForumInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // OK is wired to ForumDeleteConfirmListener and Cancel to ForumDeleteCancelListener. Both
        // get this listener so they can reach its activity.
        new SafeAlertDialog.SafeAlertDialogBuilder(activity)
                    .setTitle(R.string.forum_delete_confirm).setPositiveButton(
                            R.string.common_ok, new ForumDeleteConfirmListener(this)).setNegativeButton(
                                    R.string.common_cancel, new ForumDeleteCancelListener(this)).show();
    }
}

/*
 * Dialog button handler that closes the dialog and then finishes the class management activity.
 * Which button was pressed is not checked.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class MasterClassExitDialogListener implements DialogInterface.OnClickListener {
    final MasterClassManageActivity activity;

    MasterClassExitDialogListener(MasterClassManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        dialog.dismiss();
        
        activity.finish();
        
    }
    
}

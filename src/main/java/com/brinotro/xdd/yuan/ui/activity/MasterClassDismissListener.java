/*
 * Dialog button handler on the class management screen that only closes the dialog. The screen
 * stays open, and which button was pressed is ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class MasterClassDismissListener implements DialogInterface.OnClickListener {
    final MasterClassManageActivity activity;

    MasterClassDismissListener(MasterClassManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        dialog.dismiss();
        
    }
    
}

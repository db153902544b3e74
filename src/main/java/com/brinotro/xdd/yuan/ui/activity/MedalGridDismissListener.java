/*
 * Dialog button handler for the medal grid that only dismisses the dialog. Which button was
 * pressed is ignored, and the activity is left as it is.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class MedalGridDismissListener implements DialogInterface.OnClickListener {
    final MedalGridActivity activity;

    MedalGridDismissListener(MedalGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
}

/*
 * Handles a dialog button for AddClassActivity: it closes the activity through finishWithAnimation
 * and then dismisses the dialog that was clicked.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class AddClassConfirmListener implements android.content.DialogInterface.OnClickListener {
    final AddClassActivity activity;

    AddClassConfirmListener(AddClassActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	activity.finishWithAnimation();
    	dialoginterface.dismiss();
    }
}

/*
 * Maps a visibility dialog choice to smsMode, then dismisses the dialog and refreshes the SMS
 * counter.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class PublishVisibilityDialogListener implements android.content.DialogInterface.OnClickListener {
    final PublishActivity activity;

    PublishVisibilityDialogListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Item 1 stores 2 and item 2 stores 1, so the item order differs from the mode values. Any
        // other index keeps smsMode.
        switch (i) {
        case 0:
        	activity.smsMode = 0;
        	break;
        case 1:
        	activity.smsMode = 2;
        	break;
        case 2:
        	activity.smsMode = 1;
        	break;
        }

        dialoginterface.dismiss();
        activity.updateSmsCounter();
    }
}

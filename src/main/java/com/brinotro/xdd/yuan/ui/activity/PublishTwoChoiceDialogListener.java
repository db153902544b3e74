package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class PublishTwoChoiceDialogListener implements android.content.DialogInterface.OnClickListener {
    final PublishActivity activity;

    PublishTwoChoiceDialogListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Here the item index equals the stored SMS mode; other indexes leave it unchanged but
        // still refresh.
        switch (i) {
        case 0:
        	activity.smsMode = 0;
        	break;
        case 1:
        	activity.smsMode = 1;
        	break;
        }

        dialoginterface.dismiss();
        activity.updateSmsCounter();
    }
}

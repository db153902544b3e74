/*
 * Dialog button handler for an AddClassActivity dialog that only closes the dialog; onClick never
 * reads the stored activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class AddClassDismissListener implements DialogInterface.OnClickListener {

    final AddClassActivity activity;

    AddClassDismissListener(AddClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

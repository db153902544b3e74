/*
 * Dialog button handler that closes the dialog first and then finishes the activity held by the
 * SaveAssignmentCallback it was given.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class ClassAssignFinishDialogListener implements DialogInterface.OnClickListener {
    final ClassAssignActivity.SaveAssignmentCallback host;

    ClassAssignFinishDialogListener(ClassAssignActivity.SaveAssignmentCallback host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.host.activity.finish();
    }
}

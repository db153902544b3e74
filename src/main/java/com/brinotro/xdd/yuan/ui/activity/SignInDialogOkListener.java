package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class SignInDialogOkListener implements DialogInterface.OnClickListener {
    final SignInActivity activity;

    SignInDialogOkListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The password reset is opened before the dialog is dismissed.
        activity.startPasswordReset();
        dialog.dismiss();
    }
}

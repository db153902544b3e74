package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class SignInDialogOkListener implements DialogInterface.OnClickListener {
    final SignInActivity activity;

    SignInDialogOkListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The account list is refreshed before the dialog is dismissed.
        SignInActivity.refreshAccountList(activity);
        dialog.dismiss();
    }
}

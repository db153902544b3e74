package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

final class SignInDismissListener implements DialogInterface.OnDismissListener {
    final SignInActivity activity;
    final boolean flag;

    SignInDismissListener(SignInActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        SignInActivity target = this.activity;
        EditText text = this.activity.loginNameEdit;
        // The flag given at construction is passed to clearPassword, however the dialog was
        // closed.
        target.clearPassword(flag);
    }
}

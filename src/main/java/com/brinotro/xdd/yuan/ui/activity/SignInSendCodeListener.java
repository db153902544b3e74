package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SignInSendCodeListener implements View.OnClickListener {
    final SignInActivity activity;

    SignInSendCodeListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The login name field is the field passed to clearText.
        activity.clearText(activity.loginNameEdit);
    }
}

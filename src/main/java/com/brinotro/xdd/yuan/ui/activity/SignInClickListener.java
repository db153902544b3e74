package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SignInClickListener implements View.OnClickListener {
    final SignInActivity activity;

    SignInClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The tap opens the password reset; no sign-in starts here.
        activity.startPasswordReset();
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SignInNextListener implements View.OnClickListener {
    final SignInActivity activity;

    SignInNextListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Advances to the next field; nothing is submitted here.
        SignInActivity.moveToNextField(activity);
    }
}

/*
 * Holds the sign-in activity and forwards each tap to its startRegister method.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SignInNextListener implements View.OnClickListener {
    final SignInActivity activity;

    SignInNextListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Opens registration; nothing is submitted here.
        activity.startRegister();
    }
}

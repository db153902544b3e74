/*
 * On each tap, empties the password field by passing it to the activity's clearText.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SignInResendListener implements View.OnClickListener {
    final SignInActivity activity;

    SignInResendListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.clearText(activity.passwordEdit);
    }
}

/*
 * Hides the keyboard tied to the login name field on any touch, and returns false so that the
 * touched view still handles the event.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class SignInTouchListener implements View.OnTouchListener {
    final SignInActivity activity;

    SignInTouchListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        activity.hideKeyboard(activity.loginNameEdit);
        return false;
    }
}

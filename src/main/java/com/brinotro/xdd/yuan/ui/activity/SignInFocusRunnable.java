package com.brinotro.xdd.yuan.ui.activity;

import android.widget.EditText;

final class SignInFocusRunnable implements Runnable {
    final SignInActivity activity;
    final EditText text;

    SignInFocusRunnable(SignInActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // The field captured at construction is the one showKeyboard targets when this runs later.
        activity.showKeyboard(text);
    }
}

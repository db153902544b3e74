/*
 * Passes each focus change to updateEditorState together with the password field, its underline
 * and its clear button, so that group follows the focus flag.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SignInCodeFocusListener implements View.OnFocusChangeListener {
    final SignInActivity activity;

    SignInCodeFocusListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        activity.updateEditorState(
                activity.passwordEdit, activity.passwordUnderline,
                activity.cleanPasswordButton, hasFocus);
    }
}

/*
 * Passes each focus change to updateEditorState together with the login name field, its underline
 * and its clear button, so that group follows the focus flag.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SignInMobileFocusListener implements View.OnFocusChangeListener {
    final SignInActivity activity;

    SignInMobileFocusListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        activity.updateEditorState(
                activity.loginNameEdit, activity.loginNameUnderline,
                activity.cleanLoginNameButton, hasFocus);
    }
}

/*
 * Hides the soft keyboard using the window token of genderView, then asks the activity to show
 * managed dialog 7 and ignores any exception from showing it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brinotro.xdd.yuan.ui.BaseActivity;

final class ProfileHideKeyboardClickListener implements android.view.View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileHideKeyboardClickListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.genderView
                .getApplicationWindowToken(), 0);
        BaseActivity baseActivity = activity;
        try {
            // showDialog(int) is the Activity managed-dialog call, so dialog 7 is built by the
            // activity's dialog-creation callback.
            baseActivity.showDialog(7);
        } catch (Exception e) {
            // failures to show the dialog are ignored
        }
    }
}

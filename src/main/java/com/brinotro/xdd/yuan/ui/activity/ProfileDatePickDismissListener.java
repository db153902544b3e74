/*
 * When the date picker is cancelled, has the main handler post the activity's DismissDialogTask
 * after 500 ms, the same delay used after a date is set.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.views.CustomDatePickerDialog;

final class ProfileDatePickDismissListener implements CustomDatePickerDialog.CancelListener {
    final ProfileEditActivity activity;

    ProfileDatePickDismissListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onCancelled() {
		XddApp.mainHandler.postDelayed(activity.new DismissDialogTask(), 500L);
    }
}

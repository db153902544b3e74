/*
 * Reloads notification settings after a task. The current profile's copy is stored in the
 * activity, the checkboxes are redrawn, and any failure code is reported. When there is no current
 * profile, the screen closes whatever the result.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SettingNotifyCallback implements TaskRunner.TaskCallback {
    final SettingNotifyActivity activity;

    SettingNotifyCallback(SettingNotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        Profile profile = ProfileStore.getCurrentProfile();
        if (profile != null) {
            activity.profile = profile.copy();
        } else {
            activity.profile = null;
        }
        if (activity.profile != null) {
            activity.updateCheckBoxes();
            // The checkboxes are updated even on failure, so they show the stored profile before
            // the error is reported.
            if (result != 0) {
                activity.handleError(result, error, -1);
            }
        } else {
            activity.finish();
        }
    }
}

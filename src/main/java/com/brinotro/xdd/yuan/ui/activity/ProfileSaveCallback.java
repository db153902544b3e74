/*
 * Completes a profile save task: it hides the progress dialog, passes any nonzero result code to
 * handleError, then finishes the activity with a slide-right transition, whether or not the save
 * succeeded.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ProfileSaveCallback implements TaskRunner.TaskCallback {
    final ProfileEditActivity activity;

    ProfileSaveCallback(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onResult(int code, AppException ex) {
        activity.hideProgressDialog();

        if (code != 0) {
            activity.handleError(code, ex, -1);
        }

        activity.finish();
        activity.overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
    }
}

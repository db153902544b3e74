/*
 * Handles the result of a draft save. Code 0 finishes PublishActivity. Code 0x1d4c1 reports the
 * exception and shows the failed-to-save-draft toast.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.ErrorReporter;

final class PublishDraftCallback implements TaskRunner.TaskCallback {
    final PublishActivity activity;

    PublishDraftCallback(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onResult(int i, AppException appexception) {
        activity.hideProgressDialog();
        if (i == 0) {
            activity.finish();
        } else if (i == 0x1d4c1) {
            ErrorReporter.reportThrowable(appexception);
            activity.toaster.showResMessage(R.string.publish_failed_to_save_draft, 0);
        }
        // submitting is reset for every code. Any code other than 0 and 0x1d4c1 closes nothing and
        // shows nothing.
        activity.submitting = false;
    }
}

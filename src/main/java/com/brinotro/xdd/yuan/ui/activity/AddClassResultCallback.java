/*
 * Completes an add task: the dialog is hidden, success shows a toast and closes the activity, and
 * any other code goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class AddClassResultCallback implements TaskRunner.TaskCallback {
    final AddClassActivity activity;

    AddClassResultCallback(AddClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        if (result == 0) {
            activity.toaster.showResMessage(R.string.add_success, 1);
            activity.finish();
        } else {
            activity.handleError(result, error, -1);
            // On failure the title bar's right button is enabled again, so the user can submit
            // once more.
            activity.titleBar.setRightEnabled(true);
        }
    }
}

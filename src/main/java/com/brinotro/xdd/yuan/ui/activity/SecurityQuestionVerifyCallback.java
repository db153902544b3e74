/*
 * After the security question check, success switches the activity to mode 5 and redraws it
 * through refreshView. Failure keeps the current mode and shows the wrong-answer tip.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SecurityQuestionVerifyCallback implements TaskRunner.TaskCallback {
    final SecurityActivity activity;

    SecurityQuestionVerifyCallback(SecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        if (result == 0) {
            activity.mode = 5;
            activity.refreshView();
        } else {
            activity.toaster.showResMessage(R.string.verify_se_wrong_tip, 1);
        }
    }
}

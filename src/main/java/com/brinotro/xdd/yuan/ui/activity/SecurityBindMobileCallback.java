/*
 * Handles the result of requesting a mobile verification code. On success, the current time in
 * milliseconds is stored in smsSentTime and the countdown starts. Codes 20010, 20011 and 20009
 * each show a message on the number field, and any other code goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SecurityBindMobileCallback implements TaskRunner.TaskCallback {
    final SecurityBindActivity activity;

    SecurityBindMobileCallback(SecurityBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        if (result == 0) {
            activity.smsSentTime = System.currentTimeMillis();
            activity.startCountdown();
        } else if (result == 20010) {
            // Unlike the code-submit callback, this callback formats the already-bound message
            // with the entered number.
            activity.showFieldError(activity.getString(R.string.security_bind_mobile_already_binded_format, activity.inputText), activity.inputEditor);
        } else if (result == 20011) {
            activity.showFieldError(activity.getString(R.string.security_bind_editor_hint_mobile), activity.inputEditor);
        } else if (result == 20009) {
            activity.showFieldError(activity.getString(R.string.security_bind_mobile_invalid_number), activity.inputEditor);
        } else {
            activity.handleError(result, error, -1);
        }
    }
}

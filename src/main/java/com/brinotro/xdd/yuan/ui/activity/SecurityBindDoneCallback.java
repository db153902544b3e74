/*
 * Handles the result of the email binding task. Success shows a long toast, returns RESULT_OK and
 * closes the activity. Code 403 marks the input field with the already-bound email message. Any
 * other code goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SecurityBindDoneCallback implements TaskRunner.TaskCallback {
    final SecurityBindActivity activity;

    SecurityBindDoneCallback(SecurityBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        if (result == 0) {
            Toast.makeText(activity, R.string.security_bind_done, 1).show();
            Intent data = new Intent();
            activity.setResult(-1, data);
            activity.finish();
            // Returning here keeps the error branches from running after finish.
            return;
        }
        if (result == 403) {
            activity.showFieldError(activity.getString(R.string.settings_email_already_bound), activity.inputEditor);
        } else {
            activity.handleError(result, error, -1);
        }
    }
}

/*
 * Handles the result of submitting a mobile binding with its code. Success shows a long toast,
 * stores the entered number in ProfileStore, returns RESULT_OK with an Intent that has no extras,
 * and closes the screen. Codes 20010, 20011 and 20009 attach a message to the number field. Codes
 * 20013, 20012 and 20014 attach a message to the code field. Any other code goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SecurityBindCodeCallback implements TaskRunner.TaskCallback {
    final SecurityBindActivity activity;

    SecurityBindCodeCallback(SecurityBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        if (result == 0) {
            Toast.makeText(activity, R.string.security_bind_done, 1).show();
            // The profile takes the number from activity.inputText, and only on this success path.
            ProfileStore.updateMobile(activity.inputText);
            Intent data = new Intent();
            // -1 is Activity.RESULT_OK.
            activity.setResult(-1, data);
            activity.finish();
        } else if (result == 20010) {
            activity.showFieldError(
                    activity.getString(R.string.security_bind_mobile_already_binded_format),
                    activity.inputEditor);
        } else if (result == 20011) {
            activity.showFieldError(
                    activity.getString(R.string.security_bind_editor_hint_mobile),
                    activity.inputEditor);
        } else if (result == 20009) {
            activity.showFieldError(
                    activity.getString(R.string.security_bind_mobile_invalid_number),
                    activity.inputEditor);
        } else if (result == 20013) {
            // From this branch on, errors point at the code field, while the branches above point
            // at the number field.
            activity.showFieldError(
                    activity.getString(R.string.security_bind_mobile_invalid_code),
                    activity.codeEditor);
        } else if (result == 20012) {
            activity.showFieldError(
                    activity.getString(R.string.security_bind_input_code),
                    activity.codeEditor);
        } else if (result == 20014) {
            activity.showFieldError(
                    activity.getString(R.string.security_bind_mobile_code_expired),
                    activity.codeEditor);
        } else {
            activity.handleError(result, error, -1);
        }
    }
}

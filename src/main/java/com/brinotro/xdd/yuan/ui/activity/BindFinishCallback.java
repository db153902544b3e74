/*
 * Handles the final binding step for SecurityActivity. It closes the progress dialog and stops the
 * countdown whatever the outcome. On success it opens HomeActivity and finishes this activity, so
 * Back does not return to it. Failure codes go to the same input fields as in BindCodeCallback,
 * and any unrecognised code is passed to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class BindFinishCallback implements TaskRunner.TaskCallback
{
    final SecurityActivity activity;

    BindFinishCallback(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(int errCode, AppException e)
    {
        this.activity.hideProgressDialog();
        // Cancelled on every result, so the countdown also stops when the code was rejected.
        this.activity.cancelCountdown();

        if (errCode == 0)
        {
            Intent intent = new Intent(this.activity, HomeActivity.class);
            this.activity.startActivity(intent);
            // Calling finish() after startActivity removes the security screen from the back
            // stack.
            this.activity.finish();
        }
        else if (errCode == 403)
        {
            String errStr = this.activity.getString(R.string.common_reset_pwd_by_mobile_client);
            this.activity.showFieldError(errStr, this.activity.accountInput);
        }
        else if (errCode == 404)
        {
            String errStr = this.activity.getString(R.string.common_reset_pwd_by_mobile_format, this.activity.phone);
            this.activity.showFieldError(errStr, this.activity.accountInput);
        }
        else if (errCode == 20013)
        {
            // Code-related errors (20012 to 20014) mark bindCodeInput, while 403 and 404 mark
            // accountInput.
            String errorText = this.activity.getString(R.string.security_bind_mobile_invalid_code);
            this.activity.showFieldError(errorText, this.activity.bindCodeInput);
        }
        else if (errCode == 20012)
        {
            String errorText = this.activity.getString(R.string.security_bind_input_code);
            this.activity.showFieldError(errorText, this.activity.bindCodeInput);
        }
        else if (errCode == 20014)
        {
            String errorText = this.activity.getString(R.string.security_bind_mobile_code_expired);
            this.activity.showFieldError(errorText, this.activity.bindCodeInput);
        }
        else
        {
            this.activity.handleError(errCode, e, -1);
        }
    }
}

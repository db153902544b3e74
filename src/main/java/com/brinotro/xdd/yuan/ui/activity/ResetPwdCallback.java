/*
 * Handles a ResetPwd task result for SecurityActivity. Success starts the countdown. Codes 403,
 * 404 and 400 put a message on the account input, and any other code goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ResetPwdCallback implements TaskRunner.TaskCallback
{
    final SecurityActivity activity;

    ResetPwdCallback(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(int errCode, AppException e)
    {
        this.activity.hideProgressDialog();
        if (errCode == 0)
        {
            // Only a zero code starts the countdown; every failure branch leaves it untouched.
            this.activity.startCountdown();
        }
        else if (errCode == 403)
        {
            // Both 403 and 404 pass phone as a format argument, while 400 uses a fixed message.
            String errorAlert = this.activity.getString(R.string.common_reset_pwd_by_mobile_client, this.activity.phone);
            this.activity.showFieldError(errorAlert, this.activity.accountInput);
        }
        else if (errCode == 404)
        {
            String errorAlert = this.activity.getString(R.string.common_reset_pwd_by_mobile_format, this.activity.phone);
            this.activity.showFieldError(errorAlert, this.activity.accountInput);
        }
        else if (errCode == 400)
        {
            String errorAlert = this.activity.getString(R.string.security_bind_mobile_invalid_number);
            this.activity.showFieldError(errorAlert, this.activity.accountInput);
        }
        else
        {
            this.activity.handleError(errCode, e, -1);
        }
    }
}

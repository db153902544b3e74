/*
 * Handles the result of a bind-code request for SecurityActivity. It closes the progress dialog
 * first, then on success moves the activity to mode 5 and redraws it. Recognised failure codes
 * become inline errors on a specific input, and any other code goes to the activity's general
 * handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class BindCodeCallback implements TaskRunner.TaskCallback
{
    final SecurityActivity activity;

    BindCodeCallback(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(int errCode, AppException e)
    {
        // Hidden before any branch runs, so no outcome leaves the dialog on screen.
        this.activity.hideProgressDialog();
        if (errCode == 0)
        {
            this.activity.mode = 5;
            this.activity.refreshView();
        }
        else if (errCode == 403)
        {
            String errorText = this.activity.getString(R.string.common_reset_pwd_by_mobile_client);
            this.activity.showFieldError(errorText, this.activity.accountInput);
        }
        else if (errCode == 404)
        {
            // Only the 404 message takes the activity's phone as a format argument. Both 403 and
            // 404 mark the account input.
            String errorText = this.activity.getString(R.string.common_reset_pwd_by_mobile_format, this.activity.phone);
            this.activity.showFieldError(errorText, this.activity.accountInput);
        }
        else if (errCode == 20013)
        {
            // Codes 20013, 20012 and 20014 concern the entered code, so their messages are
            // attached to bindCodeInput instead of the account field.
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
            // The third argument is -1 here, as in the other SecurityActivity callbacks except
            // SecurityResetCallback.
            this.activity.handleError(errCode, e, -1);
        }
    }
}

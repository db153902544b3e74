/*
 * Handles an account reset result for SecurityActivity. Success shows a toast and goes back with
 * onBackPressed, 404 shows a not-found toast, and any other code goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SecurityResetCallback implements TaskRunner.TaskCallback
{
    final SecurityActivity activity;

    SecurityResetCallback(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(int errCode, AppException e)
    {
        this.activity.hideProgressDialog();
        if (errCode == 0)
        {
            Toast.makeText(this.activity, R.string.account_reset_success,
                    Toast.LENGTH_LONG).show();
            this.activity.onBackPressed();
        }
        else if (errCode == 404)
        {
            Toast.makeText(this.activity, R.string.account_reset_email_not_found,
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            // Unlike the other SecurityActivity callbacks, which pass -1, this one passes
            // account_reset_failed as handleError's third argument.
            this.activity.handleError(errCode, e, R.string.account_reset_failed);
        }
    }
}

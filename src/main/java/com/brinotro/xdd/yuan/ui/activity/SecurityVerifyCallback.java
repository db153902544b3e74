/*
 * Handles an account verification result for SecurityActivity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SecurityVerifyCallback implements TaskRunner.TaskCallback
{
    final SecurityActivity activity;

    SecurityVerifyCallback(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(int errCode, AppException e)
    {
        this.activity.hideProgressDialog();
        if (errCode == 400)
        {
            this.activity.toaster.showResMessage(R.string.reset_pwd_account_wrong_tip, Toast.LENGTH_LONG);
            // Code 400 clears the account input and puts focus back on it for a new entry.
            this.activity.accountInput.setText("");
            this.activity.accountInput.requestFocus();
        }
        else if (errCode == 0)
        {
            // Success moves to mode 4 only when savedAnswers has entries. A null or empty list
            // shows a toast and the current mode stays.
            if (this.activity.savedAnswers == null || this.activity.savedAnswers.size() == 0)
            {
                this.activity.toaster.showResMessage(R.string.no_se_qu_found_tip, Toast.LENGTH_LONG);
            }
            else
            {
                this.activity.mode = 4;
                this.activity.refreshView();
                // fillQuestions runs after refreshView, the same order SecuritySettingsCallback
                // uses.
                this.activity.fillQuestions();
            }
        }
        else if (errCode == 403)
        {
            // Code 403 only shows a toast and keeps the entered account.
            this.activity.toaster.showResMessage(R.string.security_account_none_exist, Toast.LENGTH_LONG);
        }
    }
}

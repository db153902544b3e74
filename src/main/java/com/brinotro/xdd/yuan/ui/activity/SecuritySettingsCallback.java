/*
 * Handles the task result that follows the reset dialog. On success it opens the mode chosen by
 * the pending flags that the click listeners set: pendingSettings leads to mode 1 with the
 * questions filled and the selection shown, and pendingBinding leads to mode 0.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SecuritySettingsCallback implements TaskRunner.TaskCallback
{
    final SecurityActivity activity;

    SecuritySettingsCallback(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(int errCode, AppException e)
    {
        this.activity.hideProgressDialog();
        if (errCode == 0)
        {
            if (this.activity.pendingSettings)
            {
                this.activity.mode = 1;
                this.activity.refreshView();
                this.activity.fillQuestions();
                this.activity.selectionContainer.setVisibility(View.VISIBLE);
            }
            else if (this.activity.pendingBinding)
            {
                this.activity.mode = 0;
                this.activity.refreshView();
            }
        }
        else if (errCode == 403)
        {
            // On 403 the dialog is shown again with a retry message and the flags are kept, so the
            // next success still opens the same mode.
            this.activity.showResetDialog(R.string.wrong_pwd_request_retry);
        }
        else
        {
            this.activity.toaster.showResMessage(R.string.settings_no_connection, Toast.LENGTH_LONG);
        }
    }
}

/*
 * Handles a SecurityActivity task result. It hides the progress dialog, then on success switches
 * to mode 6 and redraws the view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class FirstTimeCallback implements TaskRunner.TaskCallback
{
    final SecurityActivity activity;

    FirstTimeCallback(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(int errCode, AppException e)
    {
        this.activity.hideProgressDialog();
        if (errCode == 0)
        {
            this.activity.mode = 6;
            this.activity.refreshView();
        }
        else
        {
            // Every non-zero code gets this one long toast. Unlike the other callbacks, this one
            // does not call handleError.
            this.activity.toaster.showResMessage(R.string.class_select_first_time_alert_message, Toast.LENGTH_LONG);
        }
    }
}

/*
 * Handles a password-change result for SecurityActivity. Success shows a toast, clears both
 * password fields and switches to mode 6. Any failure shows a one-button dialog whose button hands
 * control to PwdRetryClickListener.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class PwdModifyCallback implements TaskRunner.TaskCallback
{
    final SecurityActivity activity;

    PwdModifyCallback(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(int errCode, AppException e)
    {
        this.activity.hideProgressDialog();
        if (errCode == 0)
        {
            this.activity.toaster.showResMessage(R.string.modify_pwd_success,
                    Toast.LENGTH_LONG);
            this.activity.originPwdInput.setText("");
            this.activity.newPwdInput.setText("");
            this.activity.mode = 6;
            this.activity.refreshView();
        }
        else
        {
            // The dialog is built only while the activity is resumed; otherwise the failure is not
            // shown.
            if (this.activity.isActivityResumed())
            {
                AlertDialog confirmDialog = new AlertDialog.Builder(
                        this.activity)
                        .setTitle(R.string.origin_pwd_wrong)
                        .setPositiveButton(
                                R.string.emotion_delete_yes,
                                new PwdRetryClickListener(this))
                        .create();
                // Taps outside the dialog cannot dismiss it, so the user leaves through the button
                // and PwdRetryClickListener runs.
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
            }
        }
    }
}

/*
 * Handles the sign-in result. Success clears the file server config and then leaves the screen:
 * with hasFlag set it just finishes, with a targetActivity it starts that activity with the saved
 * extras, and otherwise it starts HomeActivity. Code 50000 clears the current account. Code 20020
 * shows an already-signed-in dialog. Any other code goes to handleError. The progress dialog is
 * hidden last on every path.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SignInCallback implements TaskRunner.TaskCallback {
    final SignInActivity activity;

    SignInCallback(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        if (result == 0) {
            XddApp.clearFileServerConfig();
            if (activity.hasFlag) {
                activity.finish();
            } else if (activity.targetActivity != null) {
                Intent intent = new Intent(activity, activity.targetActivity);
                intent.putExtras(activity.intentExtras);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.setFlags(67108864);
                activity.startActivity(intent);
            }
            activity.finish();
        } else if (result == 50000) {
            AccountDao.clearCurrentAccount();
        } else if (result == 20020) {
            // The dialog is shown only while the activity is resumed; otherwise a 20020 result
            // shows nothing.
            if (activity.isActivityResumed()) {
                Profile profile = ProfileStore.getCurrentProfile();
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.signin_account_already_signed_in, profile.getFullName()))
                        .setNeutralButton(R.string.common_ok, new SignInSignedInDialogListener(this))
                        .show();
            }
        } else {
            activity.handleError(result, error, -1);
        }
        activity.hideProgressDialog();
    }
}

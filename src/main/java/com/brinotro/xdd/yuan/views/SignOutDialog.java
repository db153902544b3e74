/*
 * Confirms sign-out with an alert and runs the sign-out request as a background task. Confirming
 * calls signOut, which shows a progress dialog and registers the task with the activity;
 * SignOutCallback then restarts at SplashActivity or reports the error, and finishes the activity
 * either way.
 */
package com.brinotro.xdd.yuan.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.db.DbHelper;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.api.AuthRequest;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.SplashActivity;

public final class SignOutDialog {

    private Dialog dialog;

    private String account;

    BaseActivity activity;

    static void signOut(final SignOutDialog owner) {
        // The progress dialog appears before the task starts; the callback's hideProgressDialog
        // call removes it when the result arrives.
        owner.activity.showTaskDialog(R.string.processing_sign_out, null, false);
        owner.activity.addTask(TaskRunner.run(AuthRequest.forSignOut(),
                                                 owner.new SignOutCallback()));
    }

    public SignOutDialog(BaseActivity activity, String account) {
        super();
        this.activity = activity;
        this.account = account;
        dialog = (new AlertDialog.Builder(activity))
            .setTitle(R.string.menu_alert_sign_out_title)
            .setMessage(R.string.menu_alert_sign_out_content)
            .setNeutralButton(R.string.main_menu_item_sign_out, new SignOutConfirmListener(this))
            .setNegativeButton(R.string.common_cancel, new SignOutCancelListener(this))
            .create();
    }

    public final void show() {
        // A call while the activity is not resumed is dropped, not deferred.
        if (dialog != null && activity.isActivityResumed()) {
            this.dialog.show();
        }
    }

    private final class SignOutCallback implements TaskRunner.TaskCallback {
        private boolean clearData = false;
        public SignOutCallback() {
        }

        @Override
        public final void onResult(final int key, final AppException e) {
            activity.hideProgressDialog();
            // Key 0 means success; any other key goes to handleError with the sign-out failure
            // message.
            if (key == 0) {
                if (clearData) {
                    DbHelper.clearEntityTables();
                }
                final Intent intent = new Intent(XddApp.appContext, SplashActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.flag", true);
                // Null or empty accounts send only the flag extra.
                if (SignOutDialog.this.account != null && SignOutDialog.this.account.length() > 0) {
                    intent.putExtra("com.brinotro.xdd.yuan.String", SignOutDialog.this.account);
                }
                // CLEAR_TOP closes activities above an existing SplashActivity instance in the
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
            else {
                activity.handleError(key, e, R.string.sign_out_failed);
            }
            activity.finish();
        }
    }
}

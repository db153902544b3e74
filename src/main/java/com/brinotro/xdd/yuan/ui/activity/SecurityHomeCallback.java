/*
 * After the security task, success opens HomeActivity with an extra launch flag and closes this
 * screen. Any failure shows one fixed text message and keeps the screen open.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SecurityHomeCallback implements TaskRunner.TaskCallback {
    final SecurityActivity activity;

    SecurityHomeCallback(SecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException error) {
        activity.hideProgressDialog();
        if (result == 0) {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.setFlags(67108864);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.toaster.showMessage("bad para", 1);
        }
    }
}

/*
 * On success, closes the confirm screen, first opening HomeActivity with the first-import flag
 * unless the screen came from the manage fragment. A failed result is ignored and the screen stays
 * open.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ScanFinishCallback implements TaskRunner.TaskCallback {

    final ScanFinishConfirmActivity activity;

    ScanFinishCallback(ScanFinishConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int err, AppException error) {
        if (err == 0) {
            if (!activity.fromManageFragment) {
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.first.import", true);
                activity.startActivity(intent);
            }
            activity.finish();
        }
    }
}

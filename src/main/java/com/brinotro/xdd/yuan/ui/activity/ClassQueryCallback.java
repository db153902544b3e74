/*
 * Handles a class query result for StudentListActivity: code 0 reloads data, 404 shows a not-exist
 * toast and finishes the screen, and other codes go to handleError; progress is hidden last in
 * every case.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ClassQueryCallback implements TaskRunner.TaskCallback {

    private final StudentListActivity activity;

    ClassQueryCallback(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onResult(int error_code, AppException e) {
        // Set before branching, so it holds on every outcome.
        activity.needsRefresh = true;
        if (error_code == 0) {
            activity.reloadData();
        } else if (error_code == 404) {
            Toast.makeText(activity, R.string.class_not_exist, Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            activity.handleError(error_code, e, -1);
        }
        activity.hideProgressDialog();
    }

}

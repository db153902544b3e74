/*
 * Connects a background task's outcome to its activity: a result code of zero closes the activity,
 * and any other code goes to the activity's error handler together with the exception.
 */
package com.brinotro.xdd.yuan.ui;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ActivityResultCallback implements TaskRunner.TaskCallback {

    final BaseActivity activity;

    ActivityResultCallback(final BaseActivity activity) {
        this.activity = activity;
    }

    public void onResult(final int resultCode, final AppException e) {
        if (resultCode == 0) {
            activity.finish();
        } else {
            activity.handleError(
                    resultCode,
                    e,
                    -1);
        }
    }
}

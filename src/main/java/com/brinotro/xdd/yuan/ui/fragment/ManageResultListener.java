/*
 * Task callback that reloads the manage fragment's classes when the task returns 0. Otherwise it
 * reports the error, passing -1 as the last argument.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ManageResultListener implements TaskRunner.TaskCallback {
    final ManageFragment fragment;

    ManageResultListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(int result, AppException exception) {
        if (result == 0) {
            this.fragment.loadClasses();
        } else {
            this.fragment.handleError(result, exception, -1);
        }
    }
}

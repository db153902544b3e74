/*
 * Task callback that ignores both the error code and the exception, for covers tasks whose outcome
 * needs no handling.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SystemCoversNoopCallback implements TaskRunner.TaskCallback {

    final SystemCoversActivity activity;

    SystemCoversNoopCallback(SystemCoversActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        /* noop */
    }
}

/*
 * Ends a cache clean: records the finish time in preferences unless the result code is 50000
 * (logged as cancelled), then notifies the listener and clears CacheCleaner.runningTask.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class CleanResultHandler implements TaskRunner.TaskCallback {
    final CacheCleaner.CleanListener listener;

    CleanResultHandler(CacheCleaner.CleanListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResult(int resultCode, AppException ex) {
        if (resultCode == 50000) {
            Logger.debug("Canceled");
        } else {
            XddApp.preferences
                    .edit()
                    .putLong("com.brinotro.xdddev.cache_clean_manual_time",
                            System.currentTimeMillis()).commit();
        }
        if (this.listener != null) {
            this.listener.onCleanFinished();
        }
        // Cleared only after the listener returns, so cleanCache called from onCleanFinished still
        // sees a running task and starts nothing.
        CacheCleaner.runningTask = null;
    }
}

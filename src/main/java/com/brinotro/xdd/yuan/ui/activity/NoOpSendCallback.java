/*
 * Task callback that ignores every result, so a task finishing, or failing, changes no state.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Callback that ignores the task result.
 */
final class NoOpSendCallback implements TaskRunner.TaskCallback {
    final ChatEntryActivity activity;

    NoOpSendCallback(ChatEntryActivity activity) {
        this.activity = activity;
    }

    /**
     * The error id and exception are both dropped.
     */
    @Override
    public void onResult(int errId, AppException exception) {
    }
}

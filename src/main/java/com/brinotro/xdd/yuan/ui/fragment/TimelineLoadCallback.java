/*
 * Reacts only to failed loads: a nonzero status goes to handleError with -1. Status 0 does nothing
 * here, unlike the Me and base timeline callbacks.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;

final class TimelineLoadCallback implements TaskCallback {

    TimelineLoadCallback(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int status, AppException e) {
        if (status != 0) {
            fragment.handleError(status, e, -1);
        }
    }

    private final TimelineFragment fragment;
}

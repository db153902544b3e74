/*
 * Finishes a profile load: status 0 redraws the header through refreshHeader, and any nonzero
 * status goes with its exception to handleError with -1.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;

final class MeLoadCallback implements TaskCallback {

    MeLoadCallback(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int status, AppException e) {
        if (status == 0) {
            fragment.refreshHeader();
        } else {
            fragment.handleError(status, e, -1);
        }
    }

    private final MeFragment fragment;
}

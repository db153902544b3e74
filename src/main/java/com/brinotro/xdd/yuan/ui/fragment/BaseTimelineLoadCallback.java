/*
 * Handles a load task's result for a timeline fragment. Status 0 passes the stored refresh flag to
 * setLoading, and any other status goes to handleError with -1.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;

final class BaseTimelineLoadCallback implements TaskCallback {
    
    BaseTimelineLoadCallback(BaseTimelineFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }
    
    @Override
    public void onResult(int status, AppException e) {
        if (status == 0) {
            fragment.setLoading(refresh);
        } else {
            fragment.handleError(status, e, -1);
        }
    }

    private final BaseTimelineFragment fragment;
    private final boolean refresh;
}

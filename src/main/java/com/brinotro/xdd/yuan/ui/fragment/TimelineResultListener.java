/*
 * Task callback that, on success, sets the timeline fragment's unread count to the count carried
 * in the holder. Otherwise it reports the error.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TimelineResultListener implements TaskRunner.TaskCallback {
    final TimelineFragment.TimelineResultHolder holder;

    TimelineResultListener(TimelineFragment.TimelineResultHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onResult(int result, AppException exception) {
        if (result == 0) {
            // The count is read from the holder when the callback runs, not when the listener is
            // built.
            this.holder.fragment.setUnreadCount(this.holder.count);
        } else {
            this.holder.fragment.handleError(result, exception, -1);
        }
    }
}

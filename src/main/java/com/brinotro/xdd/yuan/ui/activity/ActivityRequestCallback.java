/*
 * Finishes a load of ActivityActivity's list: the fetched rows in the activity's activities buffer
 * go to the adapter according to loadMode, paging is switched by the pending flag, and the buffer
 * and mode are reset so the next request starts clean.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.NotificationUtil;

final class ActivityRequestCallback implements TaskRunner.TaskCallback {
    final ActivityActivity activity;

    ActivityRequestCallback(ActivityActivity activityActivity) {
        this.activity = activityActivity;
    }

    @Override
    public final void onResult(int i, AppException appException) {
        NotificationUtil.cancelPushNotification();
        // Modes 1 and 3 replace the shown rows and 2 appends them; any other mode, such as the
        // reset value 0, leaves the adapter's rows as they were.
        switch (this.activity.loadMode) {
            case 1:
            case 3:
                this.activity.adapter.setEntities(this.activity.activities);
                break;
            case 2:
                this.activity.adapter.appendEntities(this.activity.activities);
                break;
        }
        this.activity.adapter.notifyDataSetChanged();
        if (this.activity.pending) {
            this.activity.listView.setLoadMoreEnabled(false);
        } else {
            this.activity.listView.setLoadMoreEnabled(true);
        }
        ActivityActivity.onLoadFinished(this.activity);
        this.activity.loadMode = 0;
        // The buffer is cleared only after the adapter has been given its rows.
        this.activity.activities.clear();
    }
}

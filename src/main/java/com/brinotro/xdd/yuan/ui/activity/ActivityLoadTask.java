/*
 * Runs in the background to fill ActivityActivity's shared activities list from ActivityDao,
 * choosing the query by loadMode, and sets the activity's pending flag from the size of the page
 * returned. Modes 1 and 3 load by category. Mode 2 loads the entries since the adapter's last
 * create time. Any other mode leaves the list cleared.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.ActivityDao;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ActivityLoadTask extends BackgroundTask {
    final ActivityActivity activity;

    ActivityLoadTask(ActivityActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        // Clearing first means a loadMode outside 1 to 3 ends with an empty list. Modes 1 and 3
        // replace the list anyway.
        activity.activities.clear();
        switch (activity.loadMode) {
        case 1:
        case 3:
            activity.activities = ActivityDao.getActivities(activity.category);
            int count = activity.activities.size();
            // Only mode 3 can set pending, and only when fewer than pageSize - 1 rows come back.
            // For example, with pageSize 20, 18 rows give true and 19 give false. Mode 1 always
            // resets pending to false.
            if (activity.loadMode == 3
                    && count < activity.pageSize - 1) {
                activity.pending = true;
            }
            else {
                activity.pending = false;
            }
            break;
        case 2:
            long create = activity.adapter.getLastCreateAt();
            if (create != -1L) {
                activity.activities = ActivityDao.getActivitiesSince(create, activity.category);
                // This is the same short-page rule as mode 3, applied to the page loaded since the
                // last create time.
                if (activity.activities.size() < activity.pageSize - 1) {
                    activity.pending = true;
                }
                else {
                    activity.pending = false;
                }
            }
            else {
                // With no last create time (-1) there is nothing to page from, so activities
                // stays empty.
                activity.activities.clear();
            }
            break;
        }
    }
    
}

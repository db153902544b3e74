/*
 * Loads MedalingActivity's items from MedalingStore for one student and one medal. Modes 1 and 3
 * load the most recent entries. Mode 2 loads entries before the adapter's last create time.
 * loadedOnce is set when a page has fewer than 49 rows, and the result callback then turns off
 * load more.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.MedalingStore;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class MedalingLoadTask extends BackgroundTask {
    final MedalingActivity activity;

    MedalingLoadTask(MedalingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        switch (activity.loadMode) {
        case 1:
        case 3:
            activity.items = MedalingStore.findRecentByUserAndMedal(
                    activity.studentId, activity.medalId);
            int count = activity.items.size();
            if (activity.loadMode == 3
                    && count < 49) {
                activity.loadedOnce = true;
            }
            break;
        case 2:
            long create = activity.adapter.getLastCreateTime();
            if (create != -1L) {
                activity.items = MedalingStore.findByUserAndMedalBefore(
                        activity.studentId, activity.medalId, create);
                if (activity.items.size() < 49) {
                    activity.loadedOnce = true;
                }
            }
            else {
                // With no anchor time (-1), no older page is fetched and items becomes null. Any
                // other mode leaves items unchanged.
                activity.items = null;
            }
            break;
        }
    }
    
}

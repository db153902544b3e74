/*
 * Applies a finished medaling load to the list. On success, modes 1 and 3 replace the adapter's
 * rows and mode 2 appends to them. It then redraws, turns off load more once loadedOnce is set,
 * and signals that loading finished. Finally it resets loadMode to 0 and clears items.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class MedalingResultCallback implements TaskRunner.TaskCallback {
    final MedalingActivity activity;

    MedalingResultCallback(MedalingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {
        
        // A failed load keeps the shown items and reports the error.
        if (result != 0) {
            activity.handleError(result, e, -1);
        }
        // On failure the switch value becomes 0, which matches no case, so the adapter keeps its
        // current rows.
        switch (result == 0 ? activity.loadMode : 0) {
        case 1:
        case 3:
            activity.adapter.setMedalings(activity.items);
            break;
        case 2:
            activity.adapter.appendMedalings(activity.items);
            break;
        }
        activity.adapter.notifyDataSetChanged();
        if (activity.loadedOnce) {
            activity.listView.setLoadMoreEnabled(false);
        }
        activity.onLoadFinished();
        // loadMode goes back to 0 after every result, success or failure.
        activity.loadMode = 0;
        activity.items.clear();
        
    }
    
}

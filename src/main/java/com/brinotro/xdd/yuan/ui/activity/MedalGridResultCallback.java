/*
 * Runs after the medal load. It hides the progress dialog and, on success, gives the medals to the
 * adapter and redraws; a null medals list leaves the adapter's old medals but still redraws.
 * Failures go to handleError with -1.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class MedalGridResultCallback implements TaskRunner.TaskCallback {
    final MedalGridActivity activity;

    MedalGridResultCallback(MedalGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {
        
        activity.hideProgressDialog();
        if (result == 0) {
            if (activity.medals != null) {
                activity.adapter.setMedals(activity.medals);
            }
            activity.adapter.notifyDataSetChanged();
        }
        else {
            activity.handleError(result, e, -1);
        }
        
    }
    
}

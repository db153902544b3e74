/*
 * Runs after the class list load. It hides the progress dialog, then on result 0 redraws the
 * views, or otherwise passes the error to handleError with -1. Usages 4 and 6 call
 * updateViews(false); every other usage calls updateViews(true).
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class MasterClassLoadCallback implements TaskRunner.TaskCallback {
    final MasterClassManageActivity activity;

    MasterClassLoadCallback(MasterClassManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {
        
        activity.hideProgressDialog();
        if (result == 0) {
            if (activity.usage == 4 ||
                    activity.usage == 6) {
                activity.updateViews(false);
            }
            else {
                activity.updateViews(true);
            }
        }
        else {
            activity.handleError(result, e, -1);
        }
        
    }
    
}

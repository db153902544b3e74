/*
 * Runs after medals are issued. On result 0 it shows a short done toast and finishes the activity;
 * otherwise it passes the error to handleError and the activity stays open. The toast uses the
 * application context, so it does not rely on the activity that finish() closes next.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class MedalGridIssueCallback implements TaskRunner.TaskCallback {
    final MedalGridActivity activity;

    MedalGridIssueCallback(MedalGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {
        
        if (result == 0) {
            Toast.makeText(XddApp.appContext, R.string.medal_issuing_done,
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        }
        else {
            activity.handleError(result, e, -1);
        }
        
    }
    
}

/*
 * Sends the monthly check report request for the activity's class and date in the background. The
 * response is not read here. The result callback then reads reports from CheckMonthlyReportStore.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.CheckReportRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class MonthlyCheckLoadTask extends BackgroundTask {
    final MonthlyCheckHistoryActivity activity;

    MonthlyCheckLoadTask(MonthlyCheckHistoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        CheckReportRequest request = CheckReportRequest.forMonthly(activity.classId, activity.date);
        request.execute();
    }
    
}

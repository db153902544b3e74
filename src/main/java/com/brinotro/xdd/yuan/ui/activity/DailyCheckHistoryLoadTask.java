/*
 * Fetches the daily check-in report for the activity's class and date in the background.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.CheckReportRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class DailyCheckHistoryLoadTask extends BackgroundTask {
	final DailyCheckHistoryActivity activity;

	DailyCheckHistoryLoadTask(DailyCheckHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void execute() throws Exception {
		// Any type other than 0 sends no request, and the callback then shows only what the DAO
		// already holds.
		if (activity.type == 0) {
			CheckReportRequest.forDaily(activity.classId, activity.date).execute();
		}
	}
}

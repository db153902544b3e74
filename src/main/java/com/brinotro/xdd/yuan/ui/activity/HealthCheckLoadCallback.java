/*
 * Handles the kid list load result. On success it hands the activity to onDataLoaded while holding
 * the shared load lock. Otherwise it reports the error and shows a load-failure description.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class HealthCheckLoadCallback implements TaskRunner.TaskCallback {

	final HealthCheckActivity activity;

	HealthCheckLoadCallback(HealthCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int taskId, AppException error) {
		if (taskId == 0) {
			synchronized (HealthCheckActivity.loadLock) {
				HealthCheckActivity.onDataLoaded(activity);
			}
		} else {
			activity.handleError(taskId, error, -1);
			activity.descriptionView
					.setText(R.string.check_in_out_failed_to_load_kids);
		}

		// Progress is hidden after either branch, so the failure text is already set before
		// progress goes away.
		activity.hideProgressDialog();
	}

}

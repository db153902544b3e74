package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Result handler for a retried classification load.
 */
final class ClassificationRetryCallback implements TaskRunner.TaskCallback {
	final ClassificationActivity activity;

	ClassificationRetryCallback(ClassificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		if (result == 0) {
			activity.refreshClassList();
		} else {
			// On failure the class filter is cleared before the error is reported.
			ClassificationActivity.clearClassFilter(activity);
			activity.handleError(result, exception, -1);
		}
		activity.hideProgressDialog();
	}
}

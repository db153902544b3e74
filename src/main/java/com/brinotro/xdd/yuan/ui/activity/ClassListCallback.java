/*
 * Finishes a class-list load for ClassListActivity: a result of 0 rebuilds the list, and any other
 * code goes to the error handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ClassListCallback implements TaskRunner.TaskCallback {
	final ClassListActivity activity;

	ClassListCallback(ClassListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		if (result == 0) {
			activity.refreshList();
		} else {
			activity.handleError(result, exception, -1);
		}
		// This runs after either branch, so the progress dialog never stays open after a failure.
		activity.hideProgressDialog();
	}
}

/*
 * Finishes a classification load: a result of 0 refreshes the class list, and any other code is
 * reported. The progress dialog is hidden in both cases.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ClassificationCallback implements TaskRunner.TaskCallback {
	final ClassificationActivity activity;

	ClassificationCallback(ClassificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		if (result == 0) {
			activity.refreshClassList();
		} else {
			activity.handleError(result, exception, -1);
		}
		// This is reached on both paths, so a failure never leaves the dialog open.
		activity.hideProgressDialog();
	}
}

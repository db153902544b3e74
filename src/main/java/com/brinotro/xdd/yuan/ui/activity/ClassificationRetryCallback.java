/*
 * Handles a retry on ClassificationActivity. On success the class list is refreshed, and on
 * failure classes is nulled before the error is reported.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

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
			activity.classes = null;
			activity.handleError(result, exception, -1);
		}
		// The dialog is hidden for every result.
		activity.hideProgressDialog();
	}
}

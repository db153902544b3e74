/*
 * Handles a retry on ClassViewShareActivity. On success the groups are reloaded, and on failure
 * the cached classes are dropped before the error is reported.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ClassViewShareRetryCallback implements TaskRunner.TaskCallback {
	final ClassViewShareActivity activity;

	ClassViewShareRetryCallback(ClassViewShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		if (result == 0) {
			activity.loadGroups(true);
		} else {
			// Nulling classes means stale data from an earlier load is not kept after a failed
			// retry.
			activity.classes = null;
			activity.handleError(result, exception, -1);
		}
		activity.hideProgressDialog();
	}
}

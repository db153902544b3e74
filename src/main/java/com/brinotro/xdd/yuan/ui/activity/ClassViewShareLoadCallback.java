/*
 * Finishes the first load on ClassViewShareActivity. On success it loads the groups with true
 * passed in, and on failure it reports the error code.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ClassViewShareLoadCallback implements TaskRunner.TaskCallback {
	final ClassViewShareActivity activity;

	ClassViewShareLoadCallback(ClassViewShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		if (result == 0) {
			activity.loadGroups(true);
		} else {
			activity.handleError(result, exception, -1);
		}
		// This runs for every result, so the dialog closes whether or not the load worked.
		activity.hideProgressDialog();
	}
}

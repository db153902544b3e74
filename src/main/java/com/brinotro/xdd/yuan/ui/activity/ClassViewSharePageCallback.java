package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Result handler for one page request; key names the page to load next.
 */
final class ClassViewSharePageCallback implements TaskRunner.TaskCallback {
	final ClassViewShareActivity activity;
	final String key;

	ClassViewSharePageCallback(ClassViewShareActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		// On success the members for the same key are loaded; failures are only reported.
		if (result == 0) {
			activity.loadMembers(key);
		} else {
			activity.handleError(result, exception, -1);
		}
	}
}

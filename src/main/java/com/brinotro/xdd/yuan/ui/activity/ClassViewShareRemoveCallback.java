/*
 * Finishes the removal of a member list for one class key. The members held for that key are shown
 * first and the key is then dropped from membersByClass, for any result. Only a nonzero result
 * reaches the error handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ClassViewShareRemoveCallback implements TaskRunner.TaskCallback {
	final ClassViewShareActivity activity;
	final String key;
	final boolean skipReload;
	
	ClassViewShareRemoveCallback(ClassViewShareActivity activity, String key) {
		this.activity = activity;
		this.key = key;
		skipReload = true;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		// This runs before the result is checked, so the held members are shown even when the
		// request failed.
		activity.showMembers(key, activity.membersByClass.get(key));
			synchronized (activity.lock) {
				// The removal is done under the same lock the refresh callback uses when it
				// replays and clears the map.
				activity.membersByClass.remove(key);
			}
		if (result == 0) {
			if (!skipReload) {
				activity.refreshClasses();
			}
		} else {
			activity.handleError(result, exception, -1);
		}
	}

}

/*
 * Applies a finished group load to ClassViewShareActivity. It swaps the groups into the adapter
 * and then replays the members that were held in membersByClass. An initial load then goes on to
 * fetch the classes, while a refresh shows the empty view when no groups came back.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ClassViewShareRefreshCallback implements TaskRunner.TaskCallback {
	final ClassViewShareActivity activity;
	/**
	 * True for a refresh started by the user and false for the initial load. It picks which branch
	 * runs after the groups are applied.
	 */
	final boolean refreshing;

	ClassViewShareRefreshCallback(ClassViewShareActivity activity, boolean refreshing) {
		this.activity = activity;
		this.refreshing = refreshing;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		if (result == 0) {
			activity.loadingClasses = false;
			// The replay and the clear share one lock, so code that also takes lock cannot add a
			// membersByClass entry in between and have it wiped without being shown.
			synchronized (activity.lock) {
				activity.adapter.setGroups(activity.groups);
				activity.adapter.notifyDataSetChanged();
				// Members that were held back while the groups were loading are now shown against
				// their class ids.
				for (String classId : activity.membersByClass.keySet()) {
					activity.showMembers(classId, activity.membersByClass.get(classId));
				}
				activity.membersByClass.clear();
			}
			// An initial load goes on to fetch the classes; a refresh stops here.
			if (!refreshing) {
				activity.refreshClasses();
			} else if (activity.adapter.getGroupCount() == 0) {
				activity.emptyView.setVisibility(View.VISIBLE);
				activity.listView.setVisibility(View.GONE);
			}
		} else {
			activity.handleError(result, exception, -1);
		}
	}
}

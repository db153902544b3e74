/*
 * After a refresh task succeeds, and only while the home activity is resumed, updates the tab
 * badge and tells the current tab's fragment that it became visible.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseFragment;

final class HomeFragmentRefreshCallback implements TaskRunner.TaskCallback {

	final HomeActivity activity;

	HomeFragmentRefreshCallback(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int taskId, AppException error) {
		if(activity.isActivityResumed()){
			if (taskId == 0) {
				activity.updateTabBadge();
				String currentTag = activity.tabHost.getCurrentTabTag();
				BaseFragment currentFragment = (BaseFragment)
						(activity.getSupportFragmentManager()
								.findFragmentByTag(currentTag));
				// The current tab tag may not have a fragment attached yet, so a null result is
				// skipped.
				if(currentFragment != null){
					currentFragment.onBecomeVisible();
				}
			}
		}
	}

}

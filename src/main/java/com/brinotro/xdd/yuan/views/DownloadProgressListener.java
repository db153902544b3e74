/*
 * Passes download progress from a video save task to the activity that owns the task, but only
 * while that activity is resumed.
 */
package com.brinotro.xdd.yuan.views;

import com.brinotro.xdd.yuan.api.ApiRequest;

final class DownloadProgressListener implements ApiRequest.ProgressListener {
	@Override
	public void onProgress(int progress) {
		if (task.owner.activity.isActivityResumed()) {
			task.owner.activity.updateProgress(progress);
		}
	}

	final SaveMediaClickListener.DownloadVideoTask task;
	
    DownloadProgressListener(SaveMediaClickListener.DownloadVideoTask task) {
        this.task = task;
    }
}

package com.brinotro.xdd.yuan.views;

import com.brinotro.xdd.yuan.api.BaseRequest;

final class DownloadProgressListener implements BaseRequest.ProgressListener {
	@Override
	public void onProgress(int progress) {
		// Progress updates are dropped while the activity is not resumed.
		if (task.owner.activity.isActivityResumed()) {
			task.owner.activity.updateProgress(progress);
		}
	}

	final SaveMediaClickListener.DownloadVideoTask task;
	
    DownloadProgressListener(SaveMediaClickListener.DownloadVideoTask task) {
        this.task = task;
    }
}

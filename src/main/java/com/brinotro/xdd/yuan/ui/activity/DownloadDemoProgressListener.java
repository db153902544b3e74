/*
 * Passes download progress from the request to the UI thread, where a runnable writes it into the
 * result text.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ApiRequest;

final class DownloadDemoProgressListener implements ApiRequest.ProgressListener {
	final DownloadDemoActivity.DownloadTask holder;
	
	DownloadDemoProgressListener(DownloadDemoActivity.DownloadTask holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onProgress(int totalSize) {
		// Text views must be changed on the UI thread, so the value is posted through
		// runOnUiThread.
		holder.activity.runOnUiThread(new DownloadDemoProgressRunnable(this, totalSize));
	}

}

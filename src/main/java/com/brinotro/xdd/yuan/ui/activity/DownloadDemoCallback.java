/*
 * Reports the download state after a demo download task ends, whatever the result code is. It
 * decides by which file exists and then re-enables Start and disables Stop.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.io.File;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class DownloadDemoCallback implements TaskRunner.TaskCallback {
	final DownloadDemoActivity activity;

	DownloadDemoCallback(DownloadDemoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(int result, AppException exception) {
		// A finished download sits at the listed path, while a partial one sits at that path plus
		// ".dltmp".
		File downloadedFile = new File(DownloadDemoActivity.downloadPaths[activity.currentIndex]);
		File tempFile = new File(DownloadDemoActivity.downloadPaths[activity.currentIndex] + ".dltmp");
		if (downloadedFile.exists()) {
			activity.resultText.setText("Download completed!");
		} else if (tempFile.exists()) {
			// For example, a 20480-byte temp file shows "Downloaded: 20480".
			long totalSize = tempFile.length();
			activity.resultText.setText("Downloaded: " + totalSize);
		} else {
			activity.resultText.setText("Nothing downloaded");
		}
		// Clearing downloadTask marks that no download is running before Start is enabled again.
		activity.downloadTask = null;
		activity.startButton.setEnabled(true);
		activity.stopButton.setEnabled(false);
	}

}

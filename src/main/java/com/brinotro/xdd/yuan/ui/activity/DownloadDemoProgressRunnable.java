/*
 * Shows one progress value in the demo's result text on the UI thread. For example, 42 displays
 * "Downloading...(42%)".
 */
package com.brinotro.xdd.yuan.ui.activity;

final class DownloadDemoProgressRunnable implements Runnable {
	final DownloadDemoProgressListener parent;
	final int progress;
	
	DownloadDemoProgressRunnable(DownloadDemoProgressListener parent, int progress) {
		this.parent = parent;
		this.progress = progress;
	}
	
	@Override
	public final void run() {
		parent.holder.activity.resultText.setText("Downloading...(" + progress + "%)");
	}
}

/*
 * Carries the statistics read by ViewClassLoadTask onto the UI thread and passes them, possibly
 * null, to the activity's showStats.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ClassReportRequest.ClassStatistics;

final class ViewClassUpdateRunnable implements Runnable {
	
	private final ViewClassLoadTask task;
	private final ClassStatistics result;
	
	ViewClassUpdateRunnable(ViewClassLoadTask task, ClassStatistics result) {
		this.task = task;
		this.result = result;
	}
	
	@Override
	public final void run() {
		task.activity.showStats(result);
	}
}

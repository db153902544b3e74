/*
 * Starts saving the cropped image when the filter button is tapped. The SaveCropTask runs through
 * TaskRunner, and saveListener receives its result.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class CropImageFilterClickListener implements View.OnClickListener {
	final CropImageActivity activity;
	
	CropImageFilterClickListener(CropImageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// The started task is stored in loadTask so the dialog and addTask both refer to the same
		// running task.
		activity.loadTask = TaskRunner.run(activity.new SaveCropTask(), activity.saveListener);
		activity.showTaskDialog(R.string.filter_image_tip, activity.loadTask, true);
		activity.addTask(activity.loadTask);
	}
}

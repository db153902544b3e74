/*
 * Finishes the class-view load: it shows noActiveContainer only when activity.userIds holds IDs,
 * then branches on the result code and hides the progress dialog last on every path.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;

final class ViewClassResultCallback implements TaskCallback {
	
	private final ViewClassActivity activity;
	
	ViewClassResultCallback(ViewClassActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(int result, AppException exception) {
		
		if(activity.userIds != null && activity.userIds.size() > 0) {
		    activity.noActiveContainer.setVisibility(View.VISIBLE);
		} else {
		    activity.noActiveContainer.setVisibility(View.GONE);
		}
		
		if (result == 0) {
			activity.getDialogContext();
		} else if (result == 404) {
			activity.toaster.showMessage(activity.getString(R.string.view_parent_active_no_data), 1);
		} else if (result == 50000) {
			activity.loadStats();
		} else {
			activity.handleError(result, exception, -1);
		}
		activity.hideProgressDialog();
	}
}

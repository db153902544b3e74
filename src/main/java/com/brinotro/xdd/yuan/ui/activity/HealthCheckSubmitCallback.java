/*
 * Handles the health check submit result through the listener that started it. Success and 403
 * each show a long toast and finish the screen. 400 shows a bad-parameter message and keeps the
 * screen open. Any other id goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class HealthCheckSubmitCallback implements TaskRunner.TaskCallback {

	final HealthCheckSubmitListener owner;

	HealthCheckSubmitCallback(HealthCheckSubmitListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int taskId, AppException error) {
		if (taskId == 0) {
			Toast.makeText(owner.activity, R.string.check_health_submitted,
					Toast.LENGTH_LONG).show();
			owner.activity.finish();
		}else if(taskId == 400){
			owner.activity.toaster.showResMessage(R.string.check_health_error_bad_param, 1);
		}else if(taskId == 403){
			Toast.makeText(owner.activity, R.string.check_health_error_not_charge_of,
					Toast.LENGTH_LONG).show();
			owner.activity.finish();
		}else{
			owner.activity.handleError(taskId, error, -1);
		}
	}

}

/*
 * Confirm handler that dismisses the dialog and submits the activity's class id and health checks
 * as one request. The callback that handles the result reaches the activity through this listener.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import com.brinotro.xdd.yuan.api.ClassStudentRequest;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class HealthCheckSubmitListener implements DialogInterface.OnClickListener {

	final HealthCheckActivity activity;

	HealthCheckSubmitListener(HealthCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// submit to server
		final ClassStudentRequest req = ClassStudentRequest.ofHealthSubmit(
				activity.classId, activity.healthChecks);
		TaskRunner.run(req, new HealthCheckSubmitCallback(this));
	}

}

/*
 * Handles the result of the email bind task on the first sign-in guide by hiding progress and then
 * branching on the task id.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class GuideFirstSignInEmailCallback implements TaskRunner.TaskCallback {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInEmailCallback(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int taskId, AppException error) {
		activity.hideProgressDialog();
		// 403 means the email is already bound. Its dialog appears only while the activity is
		// resumed, and its button sends the user back to edit the email.
		if(taskId == 403){
			if(activity.isActivityResumed()){
				new AlertDialog.Builder(activity)
				.setMessage(R.string.settings_email_already_bound)
				.setNeutralButton(R.string.common_ok,
						new GuideFirstSignInEmailClearListener(this)).show();
			}
		}else if (taskId == 0) {//绑定
			// On success, step 0 is marked done before the guide advances.
			activity.viewDoneStatus[0] = true;
			activity.goToNextStep();
		}else{
			activity.handleError(taskId, error, -1);
		}
	}

}

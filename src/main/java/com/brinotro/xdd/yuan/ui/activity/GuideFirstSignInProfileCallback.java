/*
 * Handles the profile upload result. Progress is always hidden. On success the icon and cover are
 * copied from the stored profile, followed by a call to getDialogContext.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class GuideFirstSignInProfileCallback implements TaskRunner.TaskCallback {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInProfileCallback(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int taskId, AppException error) {
		activity.hideProgressDialog();
		if (taskId == 0) {
			// The uploaded icon or cover is taken from the stored profile; the edits stay.
			if(ProfileStore.getCurrentProfile() != null){
				// getCurrentProfile is called again for each read, and both reads sit inside the
				// null check.
				activity.profile.icon = ProfileStore.getCurrentProfile().icon;
				activity.profile.cover = ProfileStore.getCurrentProfile().cover;
			}
			activity.getDialogContext();
		}else{
			// Any other id goes to handleError, with the cover and icon upload failure message as
			// the fallback.
			activity.handleError(taskId, error, R.string.upload_cover_icon_fail_tip);
		}
	}

}

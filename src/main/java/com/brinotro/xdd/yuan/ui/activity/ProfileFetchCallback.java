/*
 * Completes a profile fetch task. It copies the stored current profile into the activity, keeps a
 * description edited in this session and shows the profile. If no profile exists, it shows a toast
 * and finishes. A nonzero code goes to handleError, and the progress dialog is always hidden last.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ProfileFetchCallback implements TaskRunner.TaskCallback {
    final ProfileEditActivity activity;

    ProfileFetchCallback(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onResult(int code, AppException ex) {
    	Profile localProfile = ProfileStore.getCurrentProfile();
    	if (localProfile != null) {
    		// If the store returns null, the activity keeps whatever profile it already held.
    		activity.profile = localProfile.copy();
    	}
    	
    	if (activity.profile != null) {
        	if (!activity.descChanged) {
        		// If the description is changed in this edit session, leave it the same.
        		activity.description = activity.profile.desc;
        	}
        	activity.showProfile();
        } else {
			Toast.makeText(activity, R.string.str_fetch_profile_fail, Toast.LENGTH_SHORT).show();
			activity.finish();
        }
     
        // This runs after the show-or-finish branch, so a nonzero code is reported even when a
        // profile was shown.
        if (code != 0) {
            activity.handleError(code, ex, -1);
        }

        activity.hideProgressDialog();
    }
}

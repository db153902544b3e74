package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Always asks the activity to edit the profile state with argument 0.
 */
final class ProfileStateClickListener implements android.view.View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileStateClickListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	activity.editProfileState(0);
    }
}

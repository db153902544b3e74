package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Always asks the activity for the photo grid of kind 0 (covers).
 */
final class ProfileStateClickListener implements android.view.View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileStateClickListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
    	activity.openPhotoGrid(0);
    }
}

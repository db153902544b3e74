/*
 * Maps a gender dialog choice to the profile's numeric gender code and the gender label, then
 * dismisses the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import com.brinotro.xdd.yuan.R;

final class ProfileGenderDialogListener implements android.content.DialogInterface.OnClickListener {
    final ProfileEditActivity activity;

    ProfileGenderDialogListener(ProfileEditActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	if (activity.profile == null) {
    		// 个人信息还没有获取到
    		activity.loadProfile(!activity.profileLoaded);
    		// loadProfile may fill in the profile at once. If the profile is still null, the
    		// choice is dropped and the dialog stays open.
    		if (activity.profile == null) return;
    	}

    	// Item 0 stores 2 (male), item 1 stores 1 (female) and item 2 stores 0 with an empty
    	// label. Any other index changes nothing.
    	switch (which) {
    	case 0:
    		activity.genderView.setText(R.string.str_gender_male);
    		activity.profile.gender = 2;
    		break;
    	case 1:
    		activity.genderView.setText(R.string.str_gender_female);
    		activity.profile.gender = 1;
    		break;
    	case 2:
    		activity.genderView.setText("");
    		activity.profile.gender = 0;
    		break;
    	}

    	dialog.dismiss();
    }
}

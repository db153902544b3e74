/*
 * Applies a gender picked from a dialog list to both the on-screen label and the activity's
 * profile, and loads the profile from the store first when none is held.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ProfileStore;

final class GuideFirstSignInGenderDialogListener implements DialogInterface.OnClickListener {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInGenderDialogListener(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.profile == null) {
			activity.profile = ProfileStore.getCurrentProfile();
			// If the store has no profile either, the click is ignored and the dialog stays open.
			if(activity.profile == null){
				return;
			}
		}

		// Item 0 stores 2 and item 1 stores 1. Item 2 clears the label and stores 0.
		switch (which) {
		case 0:
			activity.genderText.setText(R.string.str_gender_male);
			activity.profile.gender = 2;
			break;
		case 1:
			activity.genderText.setText(R.string.str_gender_female);
			activity.profile.gender = 1;
			break;
		case 2:
			activity.genderText.setText("");
			activity.profile.gender = 0;
			break;
		default:
			break;
		}
		dialog.dismiss();
	}

}

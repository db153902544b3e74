/*
 * Guide click handler that marks the guide entered, closes it and opens the first sign-in guide
 * for a result with request code 30.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class HomeSignInListener implements View.OnClickListener {

	final HomeActivity activity;

	HomeSignInListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		HomeActivity.markGuideEntered(activity);
		activity.guidePopup.dismiss();
		Intent i = new Intent(activity, GuideFirstSignInActivity.class);
		activity.startActivityForResult(i, 30);
	}

}

/*
 * Click handler that asks the first sign-in activity to choose an image with option value 1.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class GuideFirstSignInOptionOneListener implements View.OnClickListener {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInOptionOneListener(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.chooseImage(1);
	}

}

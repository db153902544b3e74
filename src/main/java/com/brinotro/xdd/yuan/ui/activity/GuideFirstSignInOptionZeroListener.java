/*
 * Click handler that asks the first sign-in activity to choose an image with option value 0.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class GuideFirstSignInOptionZeroListener implements View.OnClickListener {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInOptionZeroListener(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.chooseImage(0);
	}

}

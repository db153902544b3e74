package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HomeMenuDismissListener implements View.OnClickListener {

	final HomeActivity activity;

	HomeMenuDismissListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Marks the guide entered, closes it and clears the first-time flag; unlike
		// HomeMenuListener, it opens nothing.
		HomeActivity.markGuideEntered(activity);
		activity.guidePopup.dismiss();
		HomeActivity.clearFirstTime();
	}

}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HomeMenuListener implements View.OnClickListener {

	final HomeActivity activity;

	HomeMenuListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Clears the first-time flag and closes the guide before the scan screen opens.
		HomeActivity.clearFirstTime();
		activity.guidePopup.dismiss();
		HomeActivity.startScanCode(activity);
	}

}

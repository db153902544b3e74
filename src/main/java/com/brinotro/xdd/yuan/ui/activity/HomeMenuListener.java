package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HomeMenuListener implements View.OnClickListener {

	final HomeActivity activity;

	HomeMenuListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any open more-menu is closed before a fresh one is shown.
		HomeActivity.dismissMorePopupMenu();
		activity.guidePopup.dismiss();
		activity.showMorePopupMenu();
	}

}

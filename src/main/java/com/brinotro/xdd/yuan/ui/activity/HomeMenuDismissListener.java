package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HomeMenuDismissListener implements View.OnClickListener {

	final HomeActivity activity;

	HomeMenuDismissListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Closes the keyboard, guide popup and more-menu; unlike HomeMenuListener, it opens
		// nothing.
		activity.hideSoftKeyboard();
		activity.guidePopup.dismiss();
		HomeActivity.dismissMorePopupMenu();
	}

}

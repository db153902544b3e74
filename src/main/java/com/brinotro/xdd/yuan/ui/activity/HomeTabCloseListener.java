/*
 * Click handler that only dismisses the home guide popup, without marking the guide entered.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HomeTabCloseListener implements View.OnClickListener {

	final HomeActivity activity;

	HomeTabCloseListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.guidePopup.dismiss();
	}

}

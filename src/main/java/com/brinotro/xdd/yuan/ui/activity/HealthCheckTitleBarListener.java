/*
 * Routes health check title bar clicks. The left button acts as the back key and other buttons are
 * ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class HealthCheckTitleBarListener implements TitleActionBar.ButtonClickListener {

	final HealthCheckActivity activity;

	HealthCheckTitleBarListener(HealthCheckActivity activity) {
		this.activity = activity;
	}

	/**
	 * The right button (Done) asks to submit.
	 */
	@Override
	public void onButtonClicked(int buttonId) {
		switch(buttonId){
			case TitleActionBar.ClickTarget.TARGET_LEFT:
				activity.onBackPressed();
				break;
			case TitleActionBar.ClickTarget.TARGET_RIGHT:
				// The confirmation is shown by a static helper that receives the activity, not by
				// a method called on it.
				HealthCheckActivity.showSubmitConfirmation(activity);
				break;
			default:
				break;
		}
	}

}

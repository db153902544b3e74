package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class HealthCheckTitleBarListener implements TitleActionBar.ButtonClickListener {

	final HealthCheckActivity activity;

	HealthCheckTitleBarListener(HealthCheckActivity activity) {
		this.activity = activity;
	}

	/**
	 * buttonId is one-based, so 0 would index -1 and throw. Case 2 runs doCheck.
	 */
	@Override
	public void onButtonClicked(int buttonId) {
		// the switch map turns the button type into its case label
		switch(HealthCheckActivity$1.a[buttonId - 1]){
			case 1:
				activity.onBackPressed();
				break;
			case 2:
				activity.doCheck();
				break;
			default:
				break;
		}
	}

}

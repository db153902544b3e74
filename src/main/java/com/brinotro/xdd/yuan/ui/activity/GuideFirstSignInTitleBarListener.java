package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class GuideFirstSignInTitleBarListener implements TitleActionBar.ButtonClickListener {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInTitleBarListener(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	/**
	 * buttonId is one-based, so an id of 0 would index -1 and throw.
	 */
	@Override
	public void onButtonClicked(int buttonId) {
		// the switch map turns the button type into its case label
		switch(GuideFirstSignInActivity$1.a[buttonId - 1]){
			case 1:
				activity.onBackPressed();
				break;
			case 2: {
				// Only step 0 saves, and only after validation passes.
				switch(activity.step){
					case 0:
						if(activity.validateProfileInput()){
							activity.saveProfile();
						}
						break;
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
	}

}

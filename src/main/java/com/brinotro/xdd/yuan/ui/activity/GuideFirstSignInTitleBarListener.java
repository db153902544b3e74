/*
 * Routes title bar clicks. The left button acts as back. The right button saves the profile, but
 * only on step 0 and only when applyProfileInput accepts the input.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class GuideFirstSignInTitleBarListener implements TitleActionBar.ButtonClickListener {

	final GuideFirstSignInActivity activity;

	GuideFirstSignInTitleBarListener(GuideFirstSignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonClicked(int buttonId) {
		switch(buttonId){
			case TitleActionBar.ClickTarget.TARGET_LEFT:
				activity.onBackPressed();
				break;
			case TitleActionBar.ClickTarget.TARGET_RIGHT: {
				switch(activity.step){
					case 0:
						// A false return leaves the profile unsaved.
						if(activity.applyProfileInput()){
							activity.saveProfile();
						}
						break;
					// Right-button clicks on any other step do nothing.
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

package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * Title bar actions for credit details.
 */
final class CreditsDetailsTitleBarListener implements TitleActionBar.ButtonClickListener {
	final CreditsDetailsActivity activity;

	CreditsDetailsTitleBarListener(CreditsDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onButtonClicked(int clickTarget) {
		// Left goes back, middle toggles the filter popup, right opens the rules page and closes the
		// popup.
		if (clickTarget == TitleActionBar.ClickTarget.TARGET_LEFT) {
			activity.onBackPressed();
		} else if (clickTarget == TitleActionBar.ClickTarget.TARGET_MIDDLE) {
			activity.titleActionBar.togglePopup();
		} else if (clickTarget == TitleActionBar.ClickTarget.TARGET_RIGHT) {
			activity.showRules();
			activity.titleActionBar.dismissPopup();
		}
	}
}

/*
 * Routes taps on the title bar's buttons for ActivityActivity: the left button acts as Back and
 * the right button opens the filter menu, while any other target is ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class ActivityTitleBarListener implements TitleActionBar.ButtonClickListener {
	final ActivityActivity activity;

	ActivityTitleBarListener(ActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onButtonClicked(int clickTarget) {
		if (clickTarget == TitleActionBar.ClickTarget.TARGET_LEFT) {
			activity.onBackPressed();
		} else if (clickTarget == TitleActionBar.ClickTarget.TARGET_RIGHT) {
			activity.showFilterMenu();
		}
	}
}

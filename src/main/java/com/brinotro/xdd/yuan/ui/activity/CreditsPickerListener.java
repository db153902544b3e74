package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.widget.BasePopupWindow;

/**
 * Handles a pick from the credits title popup; result is an index into titles.
 */
final class CreditsPickerListener implements BasePopupWindow.ResultListener {
	final CreditsActivity activity;

	CreditsPickerListener(CreditsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result) {
		String title = activity.titles[result];
		// A null or empty title is ignored, so the current type and list stay as they are.
		if (title != null && title.length() > 0) {
			activity.pendingTitle = title;
			activity.titleActionBar.setTitleText(title);
			// The credit type is looked up by title, so titles and titleToTypeMap must share the
			// same keys.
			activity.creditType = activity.titleToTypeMap.get(title);
			activity.loadCredits();
		}
	}
}

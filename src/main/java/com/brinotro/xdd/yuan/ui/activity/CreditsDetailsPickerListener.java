/*
 * Reacts to a choice in the credit-details filter popup. It switches the page to the chosen
 * category and restarts loading from page 0.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.widget.BasePopupWindow;

final class CreditsDetailsPickerListener implements BasePopupWindow.ResultListener {
	final CreditsDetailsActivity activity;

	CreditsDetailsPickerListener(CreditsDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result) {
		// result is the index of the chosen popup entry in titles.
		String title = activity.titles[result];
		// A null or empty title is ignored, and the current filter and data stay as they were.
		if (title != null && title.length() > 0) {
			activity.pendingTitle = title;
			// titleToTypeMap must contain every title offered, because its value drives the load-more
			// choice below.
			activity.type = activity.titleToTypeMap.get(activity.pendingTitle);
			activity.titleActionBar.setTitleText(title);
			// Setting initialLoading and zeroing page makes the load callback treat the next
			// result as a fresh first page and scroll to the top.
			activity.initialLoading = true;
			activity.page = 0;
			// Type 1 never offers load-more. Any other type starts with it on, and the load
			// callback may later turn it off.
			if (activity.type == 1) {
				activity.listView.setLoadMoreEnabled(false);
			} else {
				activity.listView.setLoadMoreEnabled(true);
			}
			activity.loadDetails();
		}
	}
}

/*
 * Click handler that applies filter value 2 to the owning activity and then closes the activity's
 * filter popup.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ActivityTypeTwoListener implements View.OnClickListener {

	final ActivityActivity activity;

	ActivityTypeTwoListener(ActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setFilter(2);
		activity.filterPopup.dismiss();
	}

}

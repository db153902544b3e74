/*
 * Click handler that applies filter value 0 to the owning activity and then closes the activity's
 * filter popup.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ActivityTypeZeroListener implements View.OnClickListener {

	final ActivityActivity activity;

	ActivityTypeZeroListener(ActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setFilter(0);
		activity.filterPopup.dismiss();
	}

}

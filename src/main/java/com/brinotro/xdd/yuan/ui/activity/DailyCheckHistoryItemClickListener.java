/*
 * Opens the details of a tapped check-in report. A report whose check-in time is 0 ms opens
 * nothing and makes the list unclickable instead.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.CheckDailyReport;

final class DailyCheckHistoryItemClickListener implements AdapterView.OnItemClickListener {
	final DailyCheckHistoryActivity activity;

	DailyCheckHistoryItemClickListener(DailyCheckHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used without subtracting header views.
		activity.selectedReport = (CheckDailyReport) activity.adapter.getItem(position);
		if (activity.selectedReport.getCheckInDate().getTimeInMillis() == 0) {
			activity.listView.setClickable(false);
		} else {
			DailyCheckHistoryActivity.showReportDetails(activity, activity.selectedReport);
		}
	}
}

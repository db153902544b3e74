/*
 * Rebuilds the daily check-in list from CheckDailyReportDao once a report request ends. It shows
 * the expected count against the checked-in count, picks the list or the empty text by row count,
 * and reports any error at the end.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.CheckDailyReportDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class DailyCheckHistoryCallback implements TaskRunner.TaskCallback {
	final DailyCheckHistoryActivity activity;

	DailyCheckHistoryCallback(DailyCheckHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		// The reports are read from the DAO whatever the result, so data stored by earlier loads
		// is shown even when this request failed.
		activity.reports = CheckDailyReportDao.getDailyReports(activity.date, activity.classId);
		// Checked-in reports are looked up by the date text on the button, while the expected
		// reports use the date field.
		String dateStr = (String)activity.selectDateButton.getText();
		activity.actualReports = CheckDailyReportDao.getCheckedInReports(dateStr, activity.classId);
		
		if (activity.reports != null && activity.reports.size() > 0) {
			activity.expectedCount = activity.reports.size();
			activity.peopleFormat = activity.getString(R.string.menu_daily_check_people_number);
			activity.actualPeopleFormat = activity.getString(R.string.menu_daily_check_people_number_actually);
			activity.actualCount = activity.actualReports.size();
			
			// For example, 12 expected and 9 checked in gives the first format filled with 12,
			// then "/", then the second format filled with 9.
			activity.peopleCountView.setText(String.format(activity.peopleFormat, activity.expectedCount) + "/" + String.format(activity.actualPeopleFormat, activity.actualCount));

		}
		if (activity.reports != null) {
			activity.adapter.setReports(activity.reports);
			activity.adapter.notifyDataSetChanged();
			// The list is cleared after the adapter is notified.
			activity.reports.clear();
		}
		if (activity.adapter.getCount() > 0) {
			activity.peopleCountView.setVisibility(View.VISIBLE);
			activity.listView.setVisibility(View.VISIBLE);
			activity.emptyTextView.setVisibility(View.GONE);
		} else {
			activity.peopleCountView.setVisibility(View.GONE);
			activity.listView.setVisibility(View.GONE);
			activity.emptyTextView.setVisibility(View.VISIBLE);
		}
		// The error is reported only after the UI has been updated from the stored data.
		if (result != 0) {
			activity.handleError(result, exception, -1);
		}
		activity.hideProgressDialog();
	}
}

/*
 * Applies a date picked in the history screen. It stores the date as milliseconds, writes it onto
 * the button in the app's date format and reloads the reports.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.views.CustomDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DailyCheckHistoryDateSetListener implements CustomDatePickerDialog.DateSetListener {
	final DailyCheckHistoryActivity activity;

	DailyCheckHistoryDateSetListener(DailyCheckHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDateSet(int year, int month, int day, boolean cancelled) {
		// A date is only applied when the button has text.
		if (activity.selectDateButton.getText() != null) {
			Calendar newCal = Calendar.getInstance();
			// This sets only year, month and day, so the other fields keep the current time. month
			// uses Calendar's zero-based numbering.
			newCal.set(year, month, day);
			activity.timeMillis = newCal.getTimeInMillis();
			SimpleDateFormat format = (SimpleDateFormat) DateUtil.getDateFormat();
			String newDateStr = format.format(newCal.getTime());
			activity.selectDateButton.setText(newDateStr);
			activity.loadReports();
		}
		// The dialog is removed 500 ms later on every dialog close, whether or not a date was
		// applied.
		XddApp.mainHandler.postDelayed(activity.new DismissDialogTask(), 500L);
	}
}

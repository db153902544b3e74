/*
 * Closes the date picker when it is cancelled, by posting the same delayed DismissDialogTask the
 * date-set path uses, 500 ms later on the main handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.views.CustomDatePickerDialog;

final class DailyCheckHistoryDismissListener implements CustomDatePickerDialog.CancelListener {
	final DailyCheckHistoryActivity activity;

	DailyCheckHistoryDismissListener(DailyCheckHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancelled() {
		XddApp.mainHandler.postDelayed(activity.new DismissDialogTask(), 500L);
	}
}

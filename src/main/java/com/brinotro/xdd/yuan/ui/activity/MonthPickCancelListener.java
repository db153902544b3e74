/*
 * When the month picker on MonthlyCheckHistoryActivity is cancelled, posts a new
 * PickerClosedRunnable on the main handler after 500 ms, the same step MonthPickListener takes
 * after a pick.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.views.CustomDatePickerDialog;

final class MonthPickCancelListener implements CustomDatePickerDialog.CancelListener {
    final MonthlyCheckHistoryActivity activity;

    MonthPickCancelListener(MonthlyCheckHistoryActivity monthlycheckhistoryactivity) {
        this.activity = monthlycheckhistoryactivity;
    }

    @Override
    public final void onCancelled() {
        XddApp.mainHandler.postDelayed(this.activity.new PickerClosedRunnable((byte) 0), 500);
    }
}

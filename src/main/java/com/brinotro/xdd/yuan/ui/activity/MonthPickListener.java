/*
 * Applies a month picked in the dialog to MonthlyCheckHistoryActivity. It stores the month as text
 * and as year and month numbers, rebuilds the month data, shows the label and reloads the records.
 * Whatever happens, a PickerClosedRunnable is posted 500 ms later.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.views.CustomDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class MonthPickListener implements CustomDatePickerDialog.DateSetListener {
    final MonthlyCheckHistoryActivity activity;

    MonthPickListener(MonthlyCheckHistoryActivity monthlycheckhistoryactivity) {
        this.activity = monthlycheckhistoryactivity;
    }

    @Override
    public final void onDateSet(int i, int i2, int i3, boolean z) {
        // Skipped when monthText has null text, though the closing runnable is still posted.
        if (this.activity.monthText.getText() != null) {
            Calendar instance = Calendar.getInstance();
            // Calendar months are zero-based, so an i2 of 2 means the third month, formatted below
            // as "03".
            instance.set(i, i2, i3);
            long timeInMillis = instance.getTimeInMillis();
            this.activity.selectedMonth = new SimpleDateFormat("yyyy-MM").format(new Date(timeInMillis));
            // Date.getYear() gives years since 1900 and getMonth() the zero-based month;
            // computeMonthData gets the month plus one, so index 2 is passed as 3.
            this.activity.selectedYear = new Date(timeInMillis).getYear();
            this.activity.selectedMonthIndex = new Date(timeInMillis).getMonth();
            int i4 = this.activity.selectedMonthIndex + 1;
            MonthlyCheckHistoryActivity monthlycheckhistoryactivity = this.activity;
            MonthlyCheckHistoryActivity monthlycheckhistoryactivity2 = this.activity;
            monthlycheckhistoryactivity.monthData = MonthlyCheckHistoryActivity.computeMonthData(this.activity.selectedYear, i4);
            this.activity.monthText.setText(this.activity.selectedMonth);
            this.activity.loadRecords();
        }
        XddApp.mainHandler.postDelayed(this.activity.new PickerClosedRunnable((byte) 0), 500);
    }
}

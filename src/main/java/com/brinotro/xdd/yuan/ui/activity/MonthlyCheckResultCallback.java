/*
 * Shows the monthly check history once the request finishes. A failure is reported, but the store
 * is still read, so any reports already stored are shown. The title is formatted with the number
 * of days. The list or the empty view is shown depending on the adapter count, and the progress
 * dialog is hidden last.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.CheckMonthlyReportStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class MonthlyCheckResultCallback implements TaskRunner.TaskCallback {
    final MonthlyCheckHistoryActivity activity;

    MonthlyCheckResultCallback(MonthlyCheckHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {

        if (result != 0) {
            activity.handleError(result, e, -1);
        }
        // This read happens on both success and failure.
        activity.monthlyReports = CheckMonthlyReportStore
                .findSortedByDateAndClass(activity.date, activity.classId);

        activity.dayFormat = activity.getString(R.string.menu_daily_check_days_of_month);
        // The days value is inserted into the string resource's format template.
        activity.titleView.setText(String.format(activity.dayFormat,
                activity.days));
        activity.titleView.setVisibility(View.VISIBLE);
        if (activity.monthlyReports != null) {
            activity.adapter.setReports(activity.monthlyReports);
            activity.adapter.notifyDataSetChanged();
            activity.monthlyReports.clear();
        }
        
        // Visibility follows the adapter count, so when the store returns null the adapter's
        // earlier rows decide which view shows.
        if (activity.adapter.getCount() > 0) {
            activity.listView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
        }
        else {
            activity.listView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        }
        
        activity.hideProgressDialog();
    }
    
}

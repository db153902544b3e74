/*
 * Applies the result of loading students on the check-in/out screen. On status 0, if loadFailed is
 * set it shows the load failure text and clears selectedIds; otherwise it refreshes the views.
 * Either way it then hands students to the adapter. Other statuses show the same failure text and
 * report the error.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class CheckInOutLoadCallback implements TaskRunner.TaskCallback {
    final CheckInOutActivity activity;

    CheckInOutLoadCallback(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int status, AppException exception) {
        if (status == 0) {
            // Runs under CheckInOutActivity.lock, so reading loadFailed, clearing selections and
            // swapping the adapter's students happen as one step.
            synchronized (CheckInOutActivity.lock) {
                if (this.activity.loadFailed) {
                    this.activity.descView.setText(R.string.check_in_out_failed_to_load_kids);
                    this.activity.selectedIds.clear();
                } else {
                    this.activity.updateViews();
                }
                this.activity.adapter.setStudents(this.activity.students);
                this.activity.adapter.notifyDataSetChanged();
            }
        } else {
            this.activity.descView.setText(R.string.check_in_out_failed_to_load_kids);
            this.activity.handleError(status, exception, -1);
        }
        // The right button follows selectedIds. After a failed status the selections are not
        // cleared, so the button stays enabled if any were kept.
        if (this.activity.selectedIds.size() > 0) {
            this.activity.titleBar.setRightEnabled(true);
        } else {
            this.activity.titleBar.setRightEnabled(false);
        }
        this.activity.hideProgressDialog();
    }
}

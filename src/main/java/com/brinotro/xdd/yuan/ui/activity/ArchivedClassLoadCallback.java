/*
 * Task callback for archived-class loads that first closes the progress dialog. On status 0 it
 * rebuilds yearItems for the current level, with years at level 0 and classes at level 1, and
 * refreshes the adapter. Any other status shows a long failure toast.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ArchivedClassLoadCallback implements TaskRunner.TaskCallback {

    final ArchivedClass activity;

    ArchivedClassLoadCallback(ArchivedClass activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int statusCode, AppException tie) {
        activity.hideProgressDialog();
        if (statusCode == 0) {
            // Cleared first so rows from an earlier load are not kept alongside the new ones.
            activity.yearItems.clear();
            if (activity.level == 0) {
                activity.loadYears();
            } else if (activity.level == 1) {
                ArchivedClass.loadClasses(activity);
            }
            activity.yearAdapter.setItems(activity.yearItems);
            activity.yearAdapter.notifyDataSetChanged();
        } else {
            String message = activity.getString(R.string.view_parent_active_get_failed);
            activity.toaster.showMessage(message, Toast.LENGTH_LONG);
        }
    }

}

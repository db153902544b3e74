/*
 * Hides the progress dialog after the class load task returns. Status 0 reloads classes through
 * loadClasses(true) and, if the adapter is then empty, swaps the list for an empty-state message.
 * Any other status goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ClassAssignLoadCallback implements TaskRunner.TaskCallback {
    final ClassAssignActivity activity;

    ClassAssignLoadCallback(ClassAssignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int status, AppException exception) {
        this.activity.hideProgressDialog();
        if (status == 0) {
            this.activity.loadClasses(true);
            // 8 is GONE and 0 is VISIBLE.
            if (this.activity.adapter.getCount() == 0) {
                this.activity.classListView.setVisibility(8);
                this.activity.emptyView.setText(this.activity.getResources().getString(R.string.school_none_created_class));
                this.activity.emptyView.setVisibility(0);
                return;
            }
            return;
        }
        this.activity.handleError(status, exception, -1);
    }
}

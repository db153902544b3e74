/*
 * Handles the member-loading task's outcome: the progress dialog is hidden first, then a status of
 * 0 reloads the member data and refreshes the views in that order, while other statuses go to the
 * error handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class OrgMemberResultCallback implements TaskRunner.TaskCallback {
    final OrgMemberActivity activity;

    OrgMemberResultCallback(final OrgMemberActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        this.activity.hideProgressDialog();
        if(statusCode == 0) {
            this.activity.loadMembers();
            this.activity.refreshViews();
        }
        else {
            this.activity.handleError(statusCode, exception, -1);
        }
    }
}

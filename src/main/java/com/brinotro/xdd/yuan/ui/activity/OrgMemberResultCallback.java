package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class OrgMemberResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ OrgMemberActivity this$0;

    OrgMemberResultCallback(final OrgMemberActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        this.this$0.hideProgressDialog();
        if(statusCode == 0) {
            // Members are reloaded before the views are refreshed, so the refresh draws the
            // updated data.
            this.this$0.loadMembers();
            this.this$0.refreshViews();
        }
        else {
            this.this$0.handleError(statusCode, exception, -1);
        }
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Applies a finished member-page load to the list, or reports the error.
 */
final class ForumMembersLoadCallback implements TaskRunner.TaskCallback {
    
    final ForumMembersActivity activity;
    final int mode;
    
    ForumMembersLoadCallback(ForumMembersActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onResult(int respCode, AppException e) {
        if (respCode == 0) {
            // Load-more stays on only while the server reports more members.
            activity.memberList.setLoadMoreEnabled(activity.loading);
            // A refresh replaces the current members instead of appending
            activity.memberAdapter.addMembers(activity.members, 
                    mode == ForumMembersActivity.LoadMode.REFRESH);
            activity.memberAdapter.notifyDataSetChanged();
            ForumMembersActivity.updateMemberViews(activity);
        } else if (respCode == 404) {
            activity.toaster.showResMessage(R.string.forum_error_not_fount, 0);
        } else if (respCode == 403) {
            activity.toaster.showMessage(activity.getString(
                    R.string.forum_error_not_forum_member), 0);
            activity.openForum();
        } else {
            activity.handleError(respCode, e, -1);
        }
        // Both completion calls run, so the load ends whichever gesture started it, and the
        // progress dialog is hidden on every outcome, success or error.
        activity.memberList.stopLoadMore();
        activity.memberList.stopRefresh();
        activity.hideProgressDialog();
    }
}

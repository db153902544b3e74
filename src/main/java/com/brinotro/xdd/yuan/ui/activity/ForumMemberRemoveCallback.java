package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ForumStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Handles the result of removing one forum member. The position is the adapter index captured when
 * the removal was requested. Success updates the list, the member total and the stored count.
 * Error codes get specific messages.
 */
final class ForumMemberRemoveCallback implements TaskRunner.TaskCallback {
    
    final ForumMembersActivity activity;
    /**
     * The index must still point to the same row when the callback runs, because it is used to
     * remove that row.
     */
    final int position;
    
    ForumMemberRemoveCallback(ForumMembersActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onResult(int respCode, AppException e) {
    	if (respCode == 0) {
    		activity.toaster.showResMessage(R.string.forum_members_deleted, 1);
    		activity.memberAdapter.removeMember(position);
    		// The total is decremented before it is stored. With 12 members, ForumStore therefore
    		// receives 11, which matches the shortened list.
    		activity.memberTotal--;
    		ForumStore.updateMemberCount(activity.forumId, activity.memberTotal);
    		// Refreshes the member views after the count and the list have changed.
    		ForumMembersActivity.updateMemberViews(activity);
    		return;
    	} 
    	if (respCode == 404) {
    		activity.toaster.showResMessage(R.string.forum_error_not_fount, 0);
    		return;
    	} 
    	// A 403 shows the not-a-member message and then calls openForum. Codes not matched here go
    	// to handleError.
    	if (respCode == 403) {
    		activity.toaster.showMessage(
                        activity.getString(R.string.forum_error_not_forum_member), 0);
    		activity.openForum();
    		return;
    	} 
    	if (respCode == 400) {
    		activity.toaster.showResMessage(R.string.forum_error_parameter_error, 0);
    		return;
    	} 
    	activity.handleError(respCode, e, -1);
    }
}

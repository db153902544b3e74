/*
 * Fetches one page of a forum's members for the given offset and limit, and runs as a
 * BackgroundTask. After the request finishes, it stores the page, the more-available flag and the
 * member total on the activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ForumMemberRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ForumMembersLoadTask extends BackgroundTask {
    
    final ForumMembersActivity activity;
    final int offset;
    final int limit;
    
    ForumMembersLoadTask(ForumMembersActivity activity, int offset, int limit) {
        this.activity = activity;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public final void execute() throws Exception {
        ForumMemberRequest request = ForumMemberRequest.forPage(activity.forumId, offset, limit);
        request.execute();
        // Results are only stored on the activity here. ForumMembersLoadCallback applies them
        // to the list.
        activity.members = request.getMembers();
        // The activity field loading receives whether more members remain. The callback then uses
        // it to turn load-more on or off.
        activity.loading = request.hasMoreMembers();
        activity.memberTotal = request.getMemberCount();
    }
}

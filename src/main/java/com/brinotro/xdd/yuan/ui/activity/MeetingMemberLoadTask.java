/*
 * Builds the meeting member rows in the background from the note's accepted, rejected and other
 * user lists, using the adapter's buildItems. The rows are stored in activity.items for the result
 * callback to copy into the adapter.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.task.BackgroundTask;

final class MeetingMemberLoadTask extends BackgroundTask {
    final MeetingMemberActivity activity;

    MeetingMemberLoadTask(MeetingMemberActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        activity.items = activity.adapter.buildItems(
                activity.note.getAcceptUser(), activity.note.getRejectUser(),
                activity.note.getOtherUser());
    }
    
}

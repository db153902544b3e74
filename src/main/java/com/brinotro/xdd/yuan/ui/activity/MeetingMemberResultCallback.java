package com.brinotro.xdd.yuan.ui.activity;

import java.util.ArrayList;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.adapter.MeetingMemberAdapter;

/**
 * Copies the built rows into the adapter's existing list in place. Then it redraws and hides the
 * progress dialog.
 */
final class MeetingMemberResultCallback implements TaskRunner.TaskCallback {
    final MeetingMemberActivity activity;

    MeetingMemberResultCallback(MeetingMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {
        
        MeetingMemberAdapter memberAdapter = activity.adapter;
        // If the adapter has no list or no rows were built, nothing is copied, but the redraw and hide still happen.
        if (memberAdapter.items != null && activity.items != null) {
            ArrayList list = new ArrayList(activity.items);
            memberAdapter.items.clear();
            memberAdapter.items.addAll(list);
        }
        activity.adapter.notifyDataSetChanged();
        activity.hideProgressDialog();
        
    }
    
}

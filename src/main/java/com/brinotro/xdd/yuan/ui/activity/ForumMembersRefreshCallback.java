/*
 * Refreshes the member list after a task, whatever its status. The dialog is hidden,
 * adapter.load() runs, and its return value decides whether the list or the empty view is shown.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ForumMembersRefreshCallback implements TaskRunner.TaskCallback {
    final ForumAddMembersActivity activity;
    
    ForumMembersRefreshCallback( 
    		ForumAddMembersActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        this.activity.hideProgressDialog();
        // A result of 0 or less shows emptyView, and only the positive branch calls
        // notifyDataSetChanged.
        if ( this.activity.adapter.load() > 0 ) {
            this.activity.emptyView.setVisibility( 8 );
            this.activity.membersList.setVisibility( 0 );
            this.activity.adapter.notifyDataSetChanged();
        }
        else {
            this.activity.emptyView.setVisibility( 0 );
            this.activity.membersList.setVisibility( 8 );
        }
    }
}

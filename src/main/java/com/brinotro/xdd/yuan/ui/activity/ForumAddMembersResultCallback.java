/*
 * Pairs with a ForumMemberRequest held from construction. The progress dialog is hidden before any
 * branch runs. Status 0 ends the activity with a result, codes 404, 403 and 400 get their own
 * messages, and anything else goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.api.ForumMemberRequest;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Handles the add-members request. On success the member count is returned to the caller, and each
 * client error code gets its own toast.
 */
final class ForumAddMembersResultCallback implements TaskRunner.TaskCallback {
    final ForumAddMembersActivity activity;
    final ForumMemberRequest result;
    
    ForumAddMembersResultCallback(
    		ForumAddMembersActivity activity,
    		final ForumMemberRequest result ) {
        this.activity = activity;
        this.result = result;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        this.activity.hideProgressDialog();
        if ( statusCode == 0 ) {
            final Intent intent = new Intent();
            // The key com.brinotro.xdd.yuan.Int carries the member count back to the caller in the
            // result intent.
            intent.putExtra( "com.brinotro.xdd.yuan.Int",
                    this.result.getMemberCount() );
            // -1 is Activity.RESULT_OK. The count comes from the request held at construction.
            this.activity.setResult( -1, intent );
            this.activity.finish();
        }
        else if ( statusCode == 404 ) {
            this.activity.toaster.showResMessage( R.string.forum_error_not_fount, 0 );
        }
        else if ( statusCode == 403 ) {
            // Unlike 404 and 400, 403 builds its text through getString and showMessage, and then
            // also calls openForum.
            this.activity.toaster.showMessage(
                    this.activity
                            .getString( R.string.forum_error_not_forum_member ), 0 );
            this.activity.openForum();
        }
        else if ( statusCode == 400 ) {
            this.activity.toaster.showResMessage( R.string.forum_error_parameter_error, 0 );
        }
        else {
            // -1 is passed in place of a string resource id.
            this.activity.handleError( statusCode, e, -1 );
        }
    }
}

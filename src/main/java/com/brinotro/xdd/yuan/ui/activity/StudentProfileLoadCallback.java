/*
 * Finishes the profile load. Success reloads user from UserDao by studentId, and failure reports
 * through handleError. In either case updateViews runs whenever a user is present.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class StudentProfileLoadCallback implements TaskRunner.TaskCallback {
    final EditStudentProfileActivity activity;
    
    StudentProfileLoadCallback( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        if ( statusCode == 0 ) {
            this.activity.user = UserDao
                    .getUser( this.activity.studentId );
        }
        else {
            this.activity.handleError( statusCode, e, -1 );
        }
        // On failure, a user loaded earlier still refreshes the views, and a null from getUser
        // skips updateViews.
        if ( this.activity.user != null ) {
            this.activity.updateViews();
        }
    }
}

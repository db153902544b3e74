/*
 * Handles the mobile-number check of EditKindgergartenActivity. After the progress dialog is
 * hidden, status 0 starts the resend countdown. Three codes put a field error on mobileInput, and
 * all other codes go to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class KindergartenMobileCheckCallback implements TaskRunner.TaskCallback {
    final EditKindgergartenActivity activity;
    final String mobile;
    
    KindergartenMobileCheckCallback( final EditKindgergartenActivity activity, final String mobile ) {
        this.activity = activity;
        this.mobile = mobile;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        this.activity.hideProgressDialog();
        if ( statusCode == 0 ) {
            // Status 0 means the number passed the check and a code was sent, so the resend
            // countdown starts.
            EditKindgergartenActivity.startCountdown( this.activity );
            return;
        }
        // These three codes, 20010, 20011 and 20009, use the same messages as in
        // KindergartenMobileBindCallback, and the held number fills the already-used message.
        if ( statusCode == 20010 ) {
            this.activity.showFieldError( this.activity.getString( R.string.edit_kindergarten_check_mobile_used,
                    new Object[] { this.mobile } ), this.activity.mobileInput );
            return;
        }
        if ( statusCode == 20011 ) {
            this.activity.showFieldError( this.activity.getString( R.string.security_bind_mobile_invalid_length ),
                    this.activity.mobileInput );
            return;
        }
        if ( statusCode == 20009 ) {
            this.activity.showFieldError( this.activity.getString( R.string.security_bind_mobile_invalid_number ),
                    this.activity.mobileInput );
            return;
        }
        
        // Unlike the bind callback, 20013, 20014 and 20030 have no field mapping here and go to
        // handleError.
        this.activity.handleError( statusCode, e, -1 );
    }
}

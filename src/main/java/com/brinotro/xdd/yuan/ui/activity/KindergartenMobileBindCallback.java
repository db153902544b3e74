/*
 * Handles the mobile-binding step of EditKindgergartenActivity, holding the entered number for
 * messages. The progress dialog is hidden first, and success shows guidePopup. Six known status
 * codes each put a field error on a chosen input, and any other code goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class KindergartenMobileBindCallback implements TaskRunner.TaskCallback {
    final EditKindgergartenActivity activity;
    final String mobile;
    
    KindergartenMobileBindCallback( final EditKindgergartenActivity activity, final String mobile ) {
        this.activity = activity;
        this.mobile = mobile;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        this.activity.hideProgressDialog();
        if ( statusCode == 0 ) {
            this.activity.guidePopup.show();
            return;
        }
        // 20013 and 20014 mark codeInput, 20010, 20011 and 20009 mark mobileInput, and 20030 marks
        // schoolInput.
        if ( statusCode == 20013 ) {
            this.activity.showFieldError( this.activity.getString( R.string.security_bind_mobile_invalid_code ),
                    this.activity.codeInput );
            return;
        }
        if ( statusCode == 20010 ) {
            // The held mobile number fills the format argument of the already-used message.
            this.activity.showFieldError( this.activity.getString( R.string.edit_kindergarten_check_mobile_used,
                    new Object[] { this.mobile } ), this.activity.mobileInput );
            return;
        }
        if ( statusCode == 20030 ) {
            this.activity.showFieldError( this.activity.getString( R.string.edit_kindergarten_incomplete_information ),
                    this.activity.schoolInput );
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
        if ( statusCode == 20014 ) {
            this.activity.showFieldError( this.activity.getString( R.string.security_bind_mobile_code_expired ),
                    this.activity.codeInput );
            return;
        }
        
        // -1 is passed in place of a string resource id, as in the other callbacks here that have
        // no dedicated message.
        this.activity.handleError( statusCode, e, -1 );
    }
}

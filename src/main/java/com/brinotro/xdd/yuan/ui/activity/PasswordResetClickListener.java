/*
 * On click, runs a PasswordResetRequest for the account key given at construction with a
 * ResetPasswordCallback of the activity. The returned task handle is registered through addTask
 * and passed to the resetting dialog, so both track the same task.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.PasswordResetRequest;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class PasswordResetClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    final String key;
    
    PasswordResetClickListener( final EditStudentProfileActivity activity, final String key ) {
        this.activity = activity;
        this.key = key;
    }
    
    @Override
    public final void onClick( final View view ) {
        final TaskRunner.TaskHandle start = TaskRunner.run(
                PasswordResetRequest.forAccount( this.key ),
                this.activity.new ResetPasswordCallback() );
        
        this.activity.addTask( start );
        this.activity.showTaskDialog( R.string.inital_password_resetting, start, true );
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Forwards to access$2100, the same target as the Back, Done and Confirm listeners.
 */
final class ProfileCancelClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileCancelClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        EditStudentProfileActivity.access$2100( this.activity );
    }
}

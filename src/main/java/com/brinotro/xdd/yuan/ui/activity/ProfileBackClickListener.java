package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Forwards to access$2100, the same target as the Cancel, Done and Confirm listeners.
 */
final class ProfileBackClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileBackClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        EditStudentProfileActivity.access$2100( this.activity );
    }
}

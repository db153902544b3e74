package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Forwards to access$2200, the same target as ProfileSubmitAltClickListener.
 */
final class ProfileSubmitClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileSubmitClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        EditStudentProfileActivity.access$2200( this.activity );
    }
}

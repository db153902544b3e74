package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Forwards to access$2200, the same target as ProfileSubmitClickListener.
 */
final class ProfileSubmitAltClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileSubmitAltClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        EditStudentProfileActivity.access$2200( this.activity );
    }
}

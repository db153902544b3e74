package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Forwards to access$2100, the same target as the Back, Cancel and Done listeners.
 */
final class ProfileConfirmClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileConfirmClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        EditStudentProfileActivity.access$2100( this.activity );
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Forwards every click to EditStudentProfileActivity.access$2000.
 */
final class ProfileOpenClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileOpenClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        EditStudentProfileActivity.access$2000( this.activity );
    }
}

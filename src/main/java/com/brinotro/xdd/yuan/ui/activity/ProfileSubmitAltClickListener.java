/*
 * Holds EditStudentProfileActivity and forwards each click to startAssignClass, ignoring the
 * clicked view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Starts class assignment for the shown user.
 */
final class ProfileSubmitAltClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileSubmitAltClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        this.activity.startAssignClass();
    }
}

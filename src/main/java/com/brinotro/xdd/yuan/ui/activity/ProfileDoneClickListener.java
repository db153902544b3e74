/*
 * Forwards every click to startTransferSchool on the held EditStudentProfileActivity, ignoring the
 * clicked view and doing no state checks of its own.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Transfer-school row: starts the school transfer.
 */
final class ProfileDoneClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileDoneClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        this.activity.startTransferSchool();
    }
}

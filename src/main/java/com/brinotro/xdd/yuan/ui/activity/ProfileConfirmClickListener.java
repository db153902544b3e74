package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Transfer-school row without a cached school: starts the school transfer.
 */
final class ProfileConfirmClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileConfirmClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        this.activity.startTransferSchool();
    }
}

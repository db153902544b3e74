package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Staff transfer-school row without a cached school: starts the school transfer.
 */
final class ProfileSubmitClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileSubmitClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        this.activity.startTransferSchool();
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Transfer-class row without a cached class: starts the class transfer.
 */
final class ProfileCancelClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileCancelClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        this.activity.startTransferClass();
    }
}

/*
 * Holds EditStudentProfileActivity and calls its startTransferClass, ignoring which view fired the
 * click.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Transfer-class row: every click starts the class transfer.
 */
final class ProfileOpenClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileOpenClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        this.activity.startTransferClass();
    }
}

/*
 * Holds EditStudentProfileActivity and calls startTransferSchool on each click, doing no checks of
 * its own and ignoring which view was clicked.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Staff transfer-school row: starts the school transfer.
 */
final class ProfileBackClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileBackClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        this.activity.startTransferSchool();
    }
}

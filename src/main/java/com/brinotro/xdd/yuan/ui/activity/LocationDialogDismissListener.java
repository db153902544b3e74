/*
 * The neutral-button handler for the location-failure dialog built in
 * KindergartenLocationResultRunnable. A click dismisses the dialog and does nothing else.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class LocationDialogDismissListener implements DialogInterface.OnClickListener {
    final KindergartenLocationResultRunnable holder;
    
    LocationDialogDismissListener( final KindergartenLocationResultRunnable holder ) {
        this.holder = holder;
    }
    
    @Override
    public final void onClick( final DialogInterface dialogInterface, final int n ) {
        dialogInterface.dismiss();
    }
}

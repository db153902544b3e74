/*
 * Applies a location result on the main thread, chosen by which coordinates are null. Both present
 * starts geolocation. Both null hides the progress dialog and builds a failure dialog. Exactly one
 * null resets both coordinates to 10000.0f.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;

import com.brinotro.xdd.yuan.R;

final class KindergartenLocationResultRunnable implements Runnable {
    final KindergartenLocationCallback holder;
    final Float latitude;
    final Float longitude;
    
    KindergartenLocationResultRunnable( final KindergartenLocationCallback holder,
            final Float latitude, final Float longitude ) {
        this.holder = holder;
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    @Override
    public final void run() {
        if ( this.latitude == null && this.longitude == null ) {
            this.holder.holder.activity.hideProgressDialog();
            final AlertDialog create = new AlertDialog.Builder(
                    this.holder.holder.activity )
                    .setTitle( R.string.publish_place_get_location_failed_title )
                    .setMessage( R.string.edit_kindergarten_get_location_failed_content )
                    .setNeutralButton( R.string.common_ok, new LocationDialogDismissListener( this ) ).create();
            
            // The dialog is built on every both-null result but shown only while the activity is
            // resumed.
            if ( this.holder.holder.activity.isActivityResumed() ) {
                create.show();
            }
        }
        else if ( this.latitude != null && this.longitude != null ) {
            // Both values are known to be non-null here and are stored before startGeoLocate runs.
            this.holder.holder.activity.latitude = this.latitude;
            this.holder.holder.activity.longitude = this.longitude;
            EditKindgergartenActivity.startGeoLocate( this.holder.holder.activity );
        }
        else {
            // A single missing value resets both fields instead of keeping one. No geolocation
            // starts, no dialog is built and the progress dialog is not hidden here.
            this.holder.holder.activity.latitude = 10000.0f;
            this.holder.holder.activity.longitude = 10000.0f;
        }
    }
}

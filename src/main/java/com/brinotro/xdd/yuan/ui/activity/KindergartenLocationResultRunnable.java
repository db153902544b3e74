package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;

import com.brinotro.xdd.yuan.R;

/**
 * Applies a location result. Both values null means the lookup failed, both present means success,
 * and exactly one null is treated as no location.
 */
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
            this.holder.holder.this$0.hideProgressDialog();
            final AlertDialog create = new AlertDialog.Builder(
                    this.holder.holder.this$0 )
                    .setTitle( R.string.publish_place_get_location_failed_title )
                    .setMessage( R.string.edit_kindergarten_get_location_failed_content )
                    .setNeutralButton( R.string.common_ok, new LocationDialogDismissListener( this ) ).create();
            
            // The dialog is shown only while the activity is resumed. Otherwise it is built and
            // dropped.
            if ( this.holder.holder.this$0.isActivityResumed() ) {
                create.show();
            }
        }
        else if ( this.latitude != null && this.longitude != null ) {
            // Both values are known to be non-null here and are stored before access$4400 runs.
            this.holder.holder.this$0.latitude = this.latitude;
            this.holder.holder.this$0.longitude = this.longitude;
            EditKindgergartenActivity.access$4400( this.holder.holder.this$0 );
        }
        else {
            // A half-present result resets both coordinates to 10000.0f, the value the pickers
            // use, and nothing further runs.
            this.holder.holder.this$0.latitude = 10000.0f;
            this.holder.holder.this$0.longitude = 10000.0f;
        }
    }
}

/*
 * Handles the task that fills activity.schools. On success the first entry becomes region and
 * fills schoolInput, while an empty list clears the input and shows a no-kindergarten field error.
 * Status 400 shows a not-null alert, and other failures get no handling here.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class KindergartenCityListCallback implements TaskRunner.TaskCallback {
    final EditKindgergartenActivity activity;
    
    KindergartenCityListCallback( final EditKindgergartenActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        if ( statusCode == 0 ) {
            if ( this.activity.schools.size() > 0 ) {
                this.activity.region = (String) this.activity.schools.get( 0 );
                this.activity.schoolInput.setText( this.activity.region );
                // The cursor goes to the end of the filled name, as in
                // KindergartenCityClickListener.
                this.activity.schoolInput.setSelection( this.activity.region.length() );
            }
            else {
                this.activity.schoolInput.setText( "" );
                this.activity.showFieldError( this.activity
                        .getString( R.string.edit_kindergarten_current_city_no_kindergarten ), this.activity.schoolInput );
            }
        }
        else if ( statusCode == 400 ) {
            this.activity.toaster.showMessage( this.activity.getString( R.string.edit_kindergarten_current_city_not_null_alert ),
                    1 );
        }
    }
}

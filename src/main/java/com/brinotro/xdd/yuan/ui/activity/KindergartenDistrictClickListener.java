/*
 * A dialog item handler. The tapped option is stored as activity.province and shown in cityView,
 * and its code is looked up in cityCodeMap. Both coordinates are then reset to 10000.0f and
 * refreshCityCode runs with false before the dialog closes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class KindergartenDistrictClickListener implements DialogInterface.OnClickListener {
    final EditKindgergartenActivity activity;
    final String[] options;
    
    KindergartenDistrictClickListener( final EditKindgergartenActivity activity, final String[] options ) {
        this.activity = activity;
        this.options = options;
    }
    
    @Override
    public final void onClick( final DialogInterface dialogInterface, final int index ) {
        this.activity.province = this.options[index];
        this.activity.cityView.setText( this.activity.province );
        // When cityCodeMap is null or empty, the previous cityCode is kept.
        if ( this.activity.cityCodeMap != null && this.activity.cityCodeMap.size() > 0 ) {
            this.activity.cityCode = (String) this.activity.cityCodeMap
                    .get( this.activity.province );
        }
        this.activity.longitude = 10000.0f;
        this.activity.latitude = 10000.0f;
        EditKindgergartenActivity.refreshCityCode( this.activity, false );
        dialogInterface.dismiss();
    }
}

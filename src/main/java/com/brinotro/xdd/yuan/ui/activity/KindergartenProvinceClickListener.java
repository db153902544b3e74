/*
 * A dialog item handler. The tapped option becomes activity.city, and its map from
 * citiesByProvince becomes cityCodeMap. It is shown in provinceView and the map's first key fills
 * cityView. Both coordinates reset to 10000.0f, and refreshCityCode runs with false.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import java.util.Map;

final class KindergartenProvinceClickListener implements DialogInterface.OnClickListener {
    final EditKindgergartenActivity activity;
    final String[] options;
    
    KindergartenProvinceClickListener( final EditKindgergartenActivity activity, final String[] options ) {
        this.activity = activity;
        this.options = options;
    }
    
    @Override
    public final void onClick( final DialogInterface dialogInterface, final int index ) {
        this.activity.city = this.options[index];
        this.activity.cityCodeMap = (Map) this.activity.citiesByProvince
                .get( this.activity.city );
        this.activity.provinceView.setText( this.activity.city );
        // An empty map leaves cityView's text unchanged, and which key comes first depends on the
        // map's own iteration order.
        if ( this.activity.cityCodeMap.size() > 0 ) {
            final int size = this.activity.cityCodeMap.size();
            final String[] array = (String[]) this.activity.cityCodeMap
                    .keySet().toArray( new String[size] );
            this.activity.cityView.setText( array[0] );
        }
        this.activity.longitude = 10000.0f;
        this.activity.latitude = 10000.0f;
        EditKindgergartenActivity.refreshCityCode( this.activity, false );
        dialogInterface.dismiss();
    }
}

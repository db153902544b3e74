/*
 * Finishes a GeoLocateTask. On success, city goes to provinceView and province goes to cityView,
 * the title bar updates, and cityCodeMap is reloaded. refreshCityCode then runs with the locating
 * flag, and a failure goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.Map;

final class KindergartenSaveCallback implements TaskRunner.TaskCallback {
    final EditKindgergartenActivity.GeoLocateTask holder;
    
    KindergartenSaveCallback( final EditKindgergartenActivity.GeoLocateTask holder ) {
        this.holder = holder;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        if ( statusCode == 0 ) {
            this.holder.activity.provinceView
                    .setText( this.holder.activity.city );
            this.holder.activity.cityView
                    .setText( this.holder.activity.province );
            this.holder.activity.updateTitleBar();
            // This lookup must follow the setText above, because the key is read back from
            // provinceView's new text.
            this.holder.activity.cityCodeMap = (Map) this.holder.activity.citiesByProvince
                    .get( this.holder.activity.provinceView.getText()
                            .toString() );
            EditKindgergartenActivity.refreshCityCode( this.holder.activity,
                    this.holder.activity.locating );
            // The progress dialog is hidden only on success.
            this.holder.activity.hideProgressDialog();
        }
        else {
            this.holder.activity.handleError( statusCode, e, -1 );
        }
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.Map;

/**
 * Handles the result of the geo-locate task and fills both picker views from the values that task
 * set.
 */
final class KindergartenSaveCallback implements TaskRunner.TaskCallback {
    final EditKindgergartenActivity.GeoLocateTask holder;
    
    KindergartenSaveCallback( final EditKindgergartenActivity.GeoLocateTask holder ) {
        this.holder = holder;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        if ( statusCode == 0 ) {
            // provinceView gets city and cityView gets province, which matches how the province
            // and district listeners fill the same views.
            this.holder.this$0.provinceView
                    .setText( this.holder.this$0.city );
            this.holder.this$0.cityView
                    .setText( this.holder.this$0.province );
            EditKindgergartenActivity.access$4100( this.holder.this$0 );
            // The lookup reads provinceView's text just set above, so it must come after setText.
            this.holder.this$0.cityCodeMap = (Map) this.holder.this$0.citiesByProvince
                    .get( this.holder.this$0.provinceView.getText()
                            .toString() );
            // The current locating flag is passed here, whereas the picker listeners always pass
            // false.
            EditKindgergartenActivity.access$2200( this.holder.this$0,
                    this.holder.this$0.locating );
            this.holder.this$0.hideProgressDialog();
        }
        else {
            this.holder.this$0.handleError( statusCode, e, -1 );
        }
    }
}

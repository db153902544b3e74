/*
 * A focus handler that calls updateClearButton with the activity's mobileInput, the ImageView
 * given at construction and the focus flag. The view whose focus changed is not used.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.ImageView;

final class KindergartenCityImageFocusListener implements View.OnFocusChangeListener {
    final EditKindgergartenActivity activity;
    final ImageView view;
    
    KindergartenCityImageFocusListener( final EditKindgergartenActivity activity, final ImageView view ) {
        this.activity = activity;
        this.view = view;
    }
    
    @Override
    public final void onFocusChange( final View view, final boolean b ) {
        EditKindgergartenActivity.updateClearButton( this.activity.mobileInput,
                this.view, b );
    }
}

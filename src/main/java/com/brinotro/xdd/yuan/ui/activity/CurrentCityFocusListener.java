/*
 * Forwards focus changes to EditKindgergartenActivity.updateClearButton with the activity's
 * schoolInput, its cleanSchoolButton and the focus flag. The view that changed focus is not passed
 * on.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class CurrentCityFocusListener implements View.OnFocusChangeListener {
    final EditKindgergartenActivity activity;
    
    CurrentCityFocusListener( final EditKindgergartenActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onFocusChange( final View view, final boolean b ) {
        EditKindgergartenActivity.updateClearButton( this.activity.schoolInput,
                this.activity.cleanSchoolButton, b );
    }
}

/*
 * Toggles the toolbar on each click. A visible toolbar (0, View.VISIBLE) becomes gone (8,
 * View.GONE), and any other visibility, including invisible, becomes visible.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class FilterImageToolbarToggleListener implements View.OnClickListener {
    final FilterImageActivity activity;
    
    FilterImageToolbarToggleListener( final FilterImageActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        final int visibility = this.activity.toolbar.getVisibility();
        this.activity.toolbar.setVisibility( visibility == 0 ? 8 : 0 );
    }
}

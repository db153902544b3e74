/*
 * Keeps the title and the page indicator in step with the ViewPager. Each selection shows the name
 * of the filter indexed by that page's state.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.support.v4.view.ViewPager;

import com.brinotro.xdd.yuan.util.Logger;

final class FilterImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final FilterImageActivity activity;
    
    FilterImagePageChangeListener( final FilterImageActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onPageSelected( final int n ) {
        Logger.debug( "onPageSelected: " + n );
        this.activity.titleView.setText( this.activity.filters
                .get( ( (FilterImageActivity.FilterItem) this.activity.items
                        .get( n ) ).state ).getName() );
        // n is 0-based, so page 0 is shown as 1.
        this.activity.showPageNumber( n + 1 );
    }
}

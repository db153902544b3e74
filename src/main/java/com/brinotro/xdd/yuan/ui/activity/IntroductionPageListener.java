/*
 * Keeps IntroductionActivity's currentPage in step with the ViewPager and refreshes the page
 * indicators on each selection. The next-button and touch listeners compare currentPage with the
 * last page, so they depend on this update.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.support.v4.view.ViewPager;

final class IntroductionPageListener implements ViewPager.OnPageChangeListener {
    final IntroductionActivity activity;

    IntroductionPageListener(IntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        activity.updateIndicators(position);
        activity.currentPage = position;
    }
    
}

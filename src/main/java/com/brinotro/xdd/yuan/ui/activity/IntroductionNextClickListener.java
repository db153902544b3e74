/*
 * Handles the next button on the introduction. It ends the introduction only when currentPage is
 * the last index of introImages. On earlier pages the click does nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class IntroductionNextClickListener implements View.OnClickListener {
    final IntroductionActivity activity;

    IntroductionNextClickListener(IntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg0) {
        // For example, with 4 images only page index 3 finishes.
        if (activity.currentPage == activity.introImages.length - 1) {
            activity.finishIntro();
        }
    }
    
}

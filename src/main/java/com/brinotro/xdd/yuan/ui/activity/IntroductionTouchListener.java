/*
 * Ends the introduction when the user drags left by more than 50 pixels on the last page.
 * ACTION_DOWN records the start x in pageOffset, and each ACTION_MOVE compares the current x
 * against it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class IntroductionTouchListener implements View.OnTouchListener {
    final IntroductionActivity activity;

    IntroductionTouchListener(IntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The start position is truncated to int.
            activity.pageOffset = (int) event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            if (activity.currentPage == activity.introImages.length - 1) {
                //在最后一页左滑时结束引导
                if (Float.valueOf(activity.pageOffset - event.getX()) > 50) {
                    activity.finishIntro();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            break;
        }
        
        // Returning false lets the event reach the ViewPager, so normal paging still works.
        return false;
    }
    
}

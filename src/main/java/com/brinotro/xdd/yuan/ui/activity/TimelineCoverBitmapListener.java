/*
 * After the cover bitmap task succeeds, sizes the cover view from the bitmap's height-to-width
 * ratio and sets the bitmap on coverImage. A failed code or a null bitmap leaves the cover as it
 * was.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TimelineCoverBitmapListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity activity;

    TimelineCoverBitmapListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onResult(int code, AppException e) {
        if (code == 0) {
            if (activity.coverBitmap == null) {
                return;
            }
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            float bitmapRatio = 0;

            // If the division throws, the value is reported as an event and bitmapRatio stays 0,
            // which falls to the half-screen branch below.
            try {
                bitmapRatio = ((float) activity.coverBitmap.getHeight()) / activity.coverBitmap.getWidth();
            } catch (NullPointerException e1) {
                String coverBitmapValue = activity.coverBitmap.toString();
                com.umeng.a.f.a(XddApp.appContext, "coverBitmapValue", coverBitmapValue);
            }

            // activity.screenWidth ends up holding the chosen cover height. A square or taller
            // bitmap passes -1 with the full width. On a 1080 px screen a ratio of 0.75 gives 810,
            // and a ratio under 0.5 gives 540.
            if (bitmapRatio >= 1) {
                activity.screenWidth = screenWidth;
                activity.adjustCoverHeight(activity.coverView, -1);
            } else if (bitmapRatio < 1 && bitmapRatio >= 0.5) {
                activity.screenWidth = (int) (bitmapRatio * screenWidth);
                activity.adjustCoverHeight(activity.coverView, activity.screenWidth);
            } else {
                activity.screenWidth = screenWidth / 2;
                activity.adjustCoverHeight(activity.coverView, activity.screenWidth);
            }

            activity.coverImage.setImageBitmap(activity.coverBitmap);
        }
    }
}

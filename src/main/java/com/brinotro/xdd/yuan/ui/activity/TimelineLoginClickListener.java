/*
 * On click, opens the photo grid with argument 1 when canEditCover returns true, and otherwise
 * does nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class TimelineLoginClickListener implements View.OnClickListener {
    final UserTimelineActivity activity;

    TimelineLoginClickListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        if (activity.canEditCover()) {
            activity.openPhotoGrid(1);
        }
    }
}

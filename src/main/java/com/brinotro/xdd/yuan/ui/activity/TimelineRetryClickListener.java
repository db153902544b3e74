/*
 * Retry tap that calls loadMore on UserTimelineActivity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class TimelineRetryClickListener implements View.OnClickListener {
    final UserTimelineActivity activity;

    TimelineRetryClickListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        activity.loadMore();
    }
}

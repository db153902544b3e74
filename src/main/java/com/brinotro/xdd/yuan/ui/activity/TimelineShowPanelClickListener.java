/*
 * On click, swaps the refresh tip for the header progress bar; the listener itself starts no load.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class TimelineShowPanelClickListener implements View.OnClickListener {
    final UserTimelineActivity activity;

    TimelineShowPanelClickListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        activity.headerProgressBar.setVisibility(View.VISIBLE);
        activity.refreshTipView.setVisibility(View.GONE);
    }
}

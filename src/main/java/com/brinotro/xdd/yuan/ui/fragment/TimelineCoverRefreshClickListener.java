/*
 * Click listener for the timeline cover's refresh view; each tap calls the fragment's
 * refreshTimeline, which reloads the notes and the school's classes.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

final class TimelineCoverRefreshClickListener implements View.OnClickListener {

    TimelineCoverRefreshClickListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Calls refreshTimeline directly, without the view toggling TimelineEditModeClickListener
        // does.
        fragment.refreshTimeline();
    }

    /**
     * The fragment whose createHeaderView attached this listener.
     */
    private final TimelineFragment fragment;
}

package com.brinotro.xdd.yuan.ui.activity;

/**
 * Wraps requestRefresh in a Runnable so it can be posted to a handler.
 */
final class TimelineRefreshRunnable implements Runnable {
    final UserTimelineActivity activity;

    TimelineRefreshRunnable(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void run() {
        activity.requestRefresh();
    }
}

package com.brinotro.xdd.yuan.ui.activity;

/**
 * Posted by TimelineDataListener to request a refresh 1500 ms after a mode 4 load.
 */
final class TimelineDelayedRefreshRunnable implements Runnable {
    final TimelineDataListener outer;

    TimelineDelayedRefreshRunnable(TimelineDataListener l) {
        outer = l;
    }

    @Override
    public final void run() {
        outer.loader.activity.requestRefresh();
    }
}

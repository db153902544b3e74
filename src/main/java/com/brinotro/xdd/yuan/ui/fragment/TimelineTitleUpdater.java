/*
 * Runnable that writes its title, fixed when the runnable is built, into the timeline fragment's
 * cover clock text when run.
 */
package com.brinotro.xdd.yuan.ui.fragment;

final class TimelineTitleUpdater implements Runnable {
    final TimelineFragment.TimelineTitleHolder holder;
    final String title;

    TimelineTitleUpdater(TimelineFragment.TimelineTitleHolder holder, String title) {
        this.holder = holder;
        this.title = title;
    }

    @Override
    public final void run() {
        this.holder.fragment.coverClock.setText(this.title);
    }
}

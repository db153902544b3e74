/*
 * Selects the last adapter row below the headers: adapter count plus header count minus one, so 6
 * comments with 2 headers select row 7.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class TouchScrollRunnable implements Runnable {
    final TouchScrollListener parent;

    TouchScrollRunnable(TouchScrollListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.listView.setSelection(parent.activity.adapter.getCount()
                + parent.activity.listView.getHeaderViewsCount() - 1);
    }
}

/*
 * Selects the last adapter row below the headers: adapter count plus header count minus one, so 10
 * comments with 1 header select row 10.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class ClickScrollRunnable implements Runnable {
    final ClickScrollListener parent;

    ClickScrollRunnable(ClickScrollListener clickScrollListener) {
        this.parent = clickScrollListener;
    }

    @Override
    public void run() {
        parent.activity.listView.setSelection(parent.activity.adapter.getCount()
                + parent.activity.listView.getHeaderViewsCount() - 1);
    }
}

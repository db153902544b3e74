package com.brinotro.xdd.yuan.ui.activity;

final class ScrollToPositionRunnable implements Runnable {
    final ForumTopicCommentsActivity activity;

    ScrollToPositionRunnable(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Adapter positions exclude headers. With the tapped row at 4 and one header, the ListView
        // row is 5.
        activity.listView.setSelection(activity.adapter.getSelectedIndex()
                + activity.listView.getHeaderViewsCount());
    }
}

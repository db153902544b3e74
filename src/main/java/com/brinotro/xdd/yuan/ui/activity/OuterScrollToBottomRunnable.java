/*
 * Selects the last ListView row of the ScrollHost's activity. getCount includes headers and
 * footers, so 8 rows in all select row 7.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class OuterScrollToBottomRunnable implements Runnable {
    final ForumTopicCommentsActivity.ScrollHost owner;

    OuterScrollToBottomRunnable(final ForumTopicCommentsActivity.ScrollHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.listView.setSelection(owner.activity.listView.getCount() - 1);
    }
}

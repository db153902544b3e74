/*
 * Selects the ListView's last row using getCount, which counts header and footer rows too, so 12
 * rows in all select row 11.
 */
package com.brinotro.xdd.yuan.ui.activity;

/** listview滚动到末尾 */
final class ForumTopicScrollToBottomRunnable implements Runnable {
    final ForumTopicCommentsActivity activity;

    ForumTopicScrollToBottomRunnable(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.setSelection(activity.listView.getCount() - 1);
    }
}

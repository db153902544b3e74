/*
 * Selects the last row of the chat list when run.
 */
package com.brinotro.xdd.yuan.ui.activity;

/**
 * Scrolls chat list to the end position.
 */
final class ScrollToEndRunnable implements Runnable {
    final ChatEntryActivity activity;

    ScrollToEndRunnable(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With 12 rows this selects index 11.
        activity.chatListView.setSelection(activity.chatListView.getCount() - 1);
    }
}

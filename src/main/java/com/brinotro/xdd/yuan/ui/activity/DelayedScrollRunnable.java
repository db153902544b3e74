package com.brinotro.xdd.yuan.ui.activity;

/**
 * Runnable to scroll to the bottom of the chat list.
 */
final class DelayedScrollRunnable implements Runnable {
    private final ChatEntryActivity.InputLimitWatcher holder;

    DelayedScrollRunnable(ChatEntryActivity.InputLimitWatcher holder) {
        this.holder = holder;
    }

    /**
     * Reaches the chat list through the input watcher's activity.
     */
    @Override
    public void run() {
        holder.activity.chatListView.setSelection(holder.activity.chatListView.getCount() - 1);
    }
}

package com.brinotro.xdd.yuan.ui.activity;

final class ScrollToPositionRunnable2 implements Runnable {
    final CommentLoadCallback callback;
    final int position;

    ScrollToPositionRunnable2(CommentLoadCallback commentLoadCallback, int i) {
        this.callback = commentLoadCallback;
        this.position = i;
    }

    @Override
    public final void run() {
        // The position is already capped at the list size by CommentLoadCallback.
        this.callback.activity.commentListView.setSelection(this.position);
    }
}

/*
 * Scrolls the comment list, reached through CommentLoadCallback's activity, to the position that
 * callback computed; it runs 500 ms after the older comments are inserted.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class NoteOlderCommentsScrollRunnable implements Runnable {
    final CommentLoadCallback callback;
    final int position;

    NoteOlderCommentsScrollRunnable(CommentLoadCallback commentLoadCallback, int i) {
        this.callback = commentLoadCallback;
        this.position = i;
    }

    @Override
    public final void run() {
        this.callback.activity.commentListView.setSelection(this.position);
    }
}

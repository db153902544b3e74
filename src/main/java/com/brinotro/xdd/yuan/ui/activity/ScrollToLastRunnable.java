/*
 * Selects the last row of NoteDetailsActivity's comment list, at position getCount() - 1, when
 * run.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class ScrollToLastRunnable implements Runnable {
    final NoteDetailsActivity activity;

    ScrollToLastRunnable(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void run() {
        this.activity.commentListView.setSelection(this.activity.commentListView.getCount() - 1);
    }
}

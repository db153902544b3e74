/*
 * Re-applies the comment list's selected position by passing getSelectedItemPosition() back to
 * setSelection; with no selection that value is AdapterView.INVALID_POSITION (-1).
 */
package com.brinotro.xdd.yuan.ui.activity;

final class ScrollToSelectionRunnable implements Runnable {
    final NoteDetailsActivity activity;

    ScrollToSelectionRunnable(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void run() {
        this.activity.commentListView.setSelection(this.activity.commentListView.getSelectedItemPosition());
    }
}

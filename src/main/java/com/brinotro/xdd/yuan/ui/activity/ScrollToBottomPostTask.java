/*
 * Posted after a reply succeeds, it selects the last ListView row counting headers and footers, so
 * 15 rows select row 14.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class ScrollToBottomPostTask implements Runnable {
    final CommentSubmitListener parent;

    ScrollToBottomPostTask(CommentSubmitListener commentSubmitListener) {
        parent = commentSubmitListener;
    }

    @Override
    public void run() {
        parent.activity.listView.setSelection(parent.activity.listView.getCount() - 1);
    }
}

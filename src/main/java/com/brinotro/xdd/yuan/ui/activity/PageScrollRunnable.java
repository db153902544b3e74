/*
 * Loads the next network page. With nextPageIndex at 1 it loads page 1 and leaves the index at 2.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class PageScrollRunnable implements Runnable
{
    final SearchActivity.PageScrollTask task;

    PageScrollRunnable(SearchActivity.PageScrollTask task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        this.task.activity.loadNetworkPage(this.task.activity.nextPageIndex++);
    }
}

/*
 * Applies the outcome of a SearchActivity.NoteLoadTask to the search screen. On success it appends
 * the non-null notes to the shared adapter list under listLock and points the timeline at that
 * same list. It then updates state by the task's mode: mode 1 picks results or empty and queues a
 * load task, mode 2 finishes paging, and any mode other than 1 counts another loaded page. Errors
 * go to handleError, and a refresh task is queued after every result.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.activity.bases.TimelineBaseActivity;

import java.util.ArrayList;
import java.util.List;

final class NoteResultCallback implements TaskRunner.TaskCallback
{
    final SearchActivity.NoteLoadTask task;

    NoteResultCallback(SearchActivity.NoteLoadTask task)
    {
        this.task = task;
    }

    @Override
    public final void onResult(int errCode, AppException e)
    {
        if (errCode == 0)
        {
            NoteStoreItem nsi = null;
            if (this.task.results != null && this.task.results.size() > 0)
            {
                // Null entries are dropped, so results [a, null, b] add two notes.
                List<NoteStoreItem> results = new ArrayList<NoteStoreItem>();
                for (int i = 0; i < this.task.results.size(); i++)
                {
                    nsi = (NoteStoreItem) this.task.results.get(i);
                    if (nsi != null)
                    {
                        results.add(nsi);
                    }
                }

                // Appending and notifying inside listLock means other holders of that lock never
                // see the list between the two steps.
                synchronized (task.activity.listLock) 
                {
                    this.task.activity.adapter.items.addAll(results);
                    this.task.activity.adapter.notifyDataSetChanged();
                }

                // The cast needs adapter.items to be an ArrayList. The timeline then shares that
                // list rather than a copy.
                this.task.activity.timeline.items = (ArrayList<NoteStoreItem>) this.task.activity.adapter.items;
            }
            if (this.task.mode == 1)
            {
                if (this.task.results != null && this.task.results.size() > 0)
                {
                    this.task.activity
                            .setState(SearchActivity.STATE_RESULTS);
                }
                else
                {
                    this.task.activity
                            .setState(SearchActivity.STATE_EMPTY);
                }
            }
            else if (this.task.mode == 2)
            {
                if (this.task.results != null)
                {
                    this.task.activity.finishLoad();
                    // The scroll listener is re-run with the current positions so it can react to
                    // the new item count without waiting for the user to scroll.
                    this.task.activity.scrollListener.onScroll(
                            this.task.activity.listView,
                            this.task.activity.listView
                                    .getFirstVisiblePosition(),
                            this.task.activity.listView.getChildCount(),
                            this.task.activity.listView.getCount());
                    TimelineBaseActivity.pageCount = 0;
                }
                else
                {
                    this.task.activity.finishLoad();
                }
            }
            if (this.task.mode == 1)
            {
                this.task.activity
                        .addLoadTask();
            }
            else
            {
                this.task.activity.loadedPages++;
            }
        }
        else
        {
            this.task.activity.handleError(errCode, e, -1);
            if (this.task.mode == 1)
            {
                this.task.activity
                        .setState(SearchActivity.STATE_EMPTY);
            }
        }
        // Runs on success and failure alike.
        this.task.activity.addRefreshTask();
    }
}

/*
 * Task callback that finishes a timeline note load, with the branch chosen by the holder's
 * resultMode. Mode 3 refreshes the note cache from the first result's combinId, unless
 * NotesUpdater is updating. Modes 1 and 2 append the non-null results to the adapter under
 * listLock and share that list with the note cache. Mode 1 then resets paging, shows the list and
 * refreshes; mode 2 completes a load-more. A failure reports the error and calls the fragment's
 * load-failed handler.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.entity.AbstractStoreItem;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.NotesUpdater;

import java.util.ArrayList;
import java.util.List;

final class TimelineLoadListener implements TaskRunner.TaskCallback {
    final BaseTimelineFragment.NoteLoadTask holder;

    TimelineLoadListener(BaseTimelineFragment.NoteLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public final void onResult(int result, AppException exception) {
        if (result == 0) {
            if (this.holder.resultMode == 3) {
                // While NotesUpdater.updating is set, the cache refresh is skipped and the load
                // ends directly, with load-more enabled again.
                if (!NotesUpdater.updating) {
                    // Only the first result is read, so mode 3 needs results to hold at least one
                    // item.
                    this.holder.fragment.noteCache.refreshFracture(((AbstractStoreItem) this.holder.results.get(0)).combinId);
                } else {
                    this.holder.fragment.canLoadMore = true;
                    this.holder.fragment.finishRefreshing();
                }
            } else {
                if (this.holder.results != null) {
                    List<NoteStoreItem> notes = new ArrayList<>();
                    for (AbstractStoreItem item : this.holder.results) {
                        // Null entries are dropped; for example, results [a, null, b] append only
                        // a and b.
                        if (item != null) {
                            notes.add((NoteStoreItem) item);
                        }
                    }
                    // The items are added and the adapter redrawn inside listLock, so other code
                    // holding that lock never sees the list part-way through the update.
                    synchronized (this.holder.fragment.listLock) {
                        this.holder.fragment.adapter.items.addAll(notes);
                        this.holder.fragment.adapter.notifyDataSetChanged();
                    }
                    // The note cache is given the adapter's own list, so both work on the same items.
                    this.holder.fragment.noteCache.items = (ArrayList) this.holder.fragment.adapter.items;
                }
                if (this.holder.resultMode == 1) {
                    if (this.holder.results != null) {
                        // With null results the page reset, the list display and the scroll
                        // listener setup are skipped, but the refresh still ends.
                        this.holder.fragment.onPageReset();
                        this.holder.fragment.listView.setVisibility(0);
                        this.holder.fragment.listView.setOnScrollListener(this.holder.fragment.scrollListener);
                    }
                    this.holder.fragment.canLoadMore = true;
                    this.holder.fragment.finishRefreshing();
                    this.holder.fragment.refresh();
                } else if (this.holder.resultMode == 2) {
                    if (this.holder.results != null) {
                        this.holder.fragment.canLoadMore = true;
                        this.holder.fragment.finishRefreshing();
                        // The scroll listener is fed the list's current positions by hand, so it
                        // can act on the new rows without a real scroll.
                        this.holder.fragment.scrollListener.onScroll(this.holder.fragment.listView,
                                this.holder.fragment.listView.getFirstVisiblePosition(),
                                this.holder.fragment.listView.getChildCount(),
                                this.holder.fragment.listView.getCount());
                    } else if (!NotesUpdater.updating) {
                        // With no results and no update running, the note cache fetches more
                        // instead of ending the load.
                        this.holder.fragment.noteCache.refreshMore();
                    } else {
                        this.holder.fragment.canLoadMore = true;
                        this.holder.fragment.finishRefreshing();
                    }
                }
            }
        } else {
            this.holder.fragment.handleError(result, exception, -1);
            if (this.holder.resultMode == 2) {
                // Only a failed load-more sets canLoadMore here; other modes leave it unchanged.
                this.holder.fragment.canLoadMore = true;
            }
            BaseTimelineFragment.onLoadFailed(this.holder.fragment);
        }
    }
}

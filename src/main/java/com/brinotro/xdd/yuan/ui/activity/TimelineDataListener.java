/*
 * Handles the result of UserTimelineActivity.NoteLoadTask, with loader.resultMode choosing what
 * follows. On success, mode 3 refreshes from the first item's combinId. The other modes append the
 * non-null loaded items to the timeline adapter and hand its list to timelineUpdater. After that,
 * mode 1 finishes the first display, mode 2 finishes a paging load and mode 4 schedules a delayed
 * refresh. On failure it reports the error and ends the refresh.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.AbstractStoreItem;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.activity.bases.TimelineBaseActivity;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NotesUpdater;

import java.util.ArrayList;
import java.util.List;

final class TimelineDataListener implements TaskRunner.TaskCallback {
    final UserTimelineActivity.NoteLoadTask loader;

    TimelineDataListener(UserTimelineActivity.NoteLoadTask task) {
        loader = task;
    }

    @Override
    public final void onResult(int code, AppException e) {
        if (code == 0) {
            // Mode 3 reads items.get(0), so it needs at least one item. While NotesUpdater is
            // already updating, it only resets the footer to the end-of-list flower and sets
            // hasMore.
            if (loader.resultMode == 3) {
                if (!NotesUpdater.updating) {
                    loader.activity.timelineUpdater.refreshFracture(((AbstractStoreItem) loader.items.get(0)).combinId);
                } else {
                    loader.activity.hasMore = true;
                    loader.activity.footerTipView.setVisibility(View.GONE);
                    loader.activity.footerProgressBar.setVisibility(View.GONE);
                    loader.activity.noMoreNotesFlower.setVisibility(View.VISIBLE);
                }
            } else {
                if (loader.items != null) {
                    // Null entries are dropped before the cast, so only non-null NoteStoreItems
                    // reach the adapter.
                    List<NoteStoreItem> itemList = new ArrayList<>();
                    for (int i = 0; i < loader.items.size(); i++) {
                        AbstractStoreItem abstractItem = (AbstractStoreItem) loader.items.get(i);
                        if (abstractItem != null) {
                            itemList.add((NoteStoreItem) abstractItem);
                        }
                    }
                    // Both blocks take the same LOCK, which Java monitors re-enter, and
                    // notifyDataSetChanged runs while the lock is still held.
                    synchronized (UserTimelineActivity.LOCK) {
                        synchronized (UserTimelineActivity.LOCK) {
                            loader.activity.timelineAdapter.items.addAll(itemList);
                        }
                        loader.activity.timelineAdapter.notifyDataSetChanged();
                    }
                    // timelineUpdater is given the adapter's own list object, so both see the same
                    // items. The cast needs the adapter's list to be an ArrayList.
                    loader.activity.timelineUpdater.items = (ArrayList<NoteStoreItem>) loader.activity.timelineAdapter.items;
                }
                // Mode 1 reveals the list, attaches the scroll and touch listeners and scrolls
                // past the 120dp header. It then refreshes the header and the user stats, and
                // requests a refresh of the latest notes.
                if (loader.resultMode == 1) {
                    loader.activity.updateCoverLayout();
                    loader.activity.setupFooter();
                    loader.activity.hasMore = true;
                    loader.activity.headerProgressBar.setVisibility(View.GONE);
                    loader.activity.listView.setVisibility(View.VISIBLE);
                    loader.activity.timelineTrack.setVisibility(View.VISIBLE);
                    loader.activity.listView.setOnScrollListener(loader.activity.scrollListener);
                    loader.activity.listView.setOnTouchListener(loader.activity.new TimelineTouchListener());
                    // At density 2 this is 240 px. Scrolling row 0 to -240 puts the header above
                    // the visible top, and the scroll listener is given the same offset.
                    int headerHeight = DisplayUtil.dpToPx(loader.activity, 120.0F);
                    loader.activity.listView.setSelectionFromTop(0, -headerHeight);
                    loader.activity.scrollListener.setHeaderOffset(headerHeight);
                    loader.activity.refreshHeader();
                    loader.activity.updateUserStats();
                    loader.activity.requestRefresh();
                } else if (loader.resultMode == 2) {
                    // A non-null item list in mode 2 shows the flower in the footer and replays
                    // onScroll with the list's current positions. It also resets the shared
                    // pageCount to 0.
                    if (loader.items != null) {
                        loader.activity.footerTipView.setVisibility(View.GONE);
                        loader.activity.footerProgressBar.setVisibility(View.GONE);
                        loader.activity.noMoreNotesFlower.setVisibility(View.VISIBLE);
                        loader.activity.hasMore = true;
                        loader.activity.scrollListener.onScroll(loader.activity.listView, loader.activity.listView
                                .getFirstVisiblePosition(), loader.activity.listView.getChildCount(), loader.activity.listView
                                .getCount());
                        TimelineBaseActivity.pageCount = 0;
                    } else {
                        // A null item list in mode 2 asks timelineUpdater for more: mode 12 uses
                        // refreshPageCount and any other mode uses refreshMore. While NotesUpdater
                        // is updating, the footer is reset instead.
                        if (!NotesUpdater.updating) {
                            if (loader.activity.mode == 12) {
                                loader.activity.timelineUpdater.refreshPageCount();
                            } else {
                                loader.activity.timelineUpdater.refreshMore();
                            }
                        } else {
                            loader.activity.hasMore = true;
                            loader.activity.footerProgressBar.setVisibility(View.GONE);
                            loader.activity.footerTipView.setVisibility(View.GONE);
                            loader.activity.noMoreNotesFlower.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (loader.resultMode == 4) {
                    // Mode 4 requests a refresh 1500 ms later on the main handler.
                    Logger.printVerbose("forward LOAD refresh");
                    XddApp.mainHandler.postDelayed(new TimelineDelayedRefreshRunnable(this), 1500L);
                }
            }
        } else {
            loader.activity.handleError(code, e, -1);
            // Only mode 2 sets hasMore back to true here; onRefreshComplete runs for every failing
            // mode.
            if (loader.resultMode == 2) {
                loader.activity.hasMore = true;
            }
            loader.activity.onRefreshComplete();
        }
    }
}

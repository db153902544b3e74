/*
 * When a scroll comes to rest, marks the visible notes the user has not yet seen as seen, and
 * passes notes whose stats are over a minute old to visitTracker. It then prefetches the cover and
 * nearby note images. Row 0 of the list is a header, so list row p maps to adapter index p-1, and
 * the last row is left out of the visit scan. During a fling, a cancel touch event is sent once
 * the header has scrolled within headerOffset of the top. This check runs only after
 * setHeaderOffset has been given a nonzero value.
 */
package com.brinotro.xdd.yuan.ui.listener;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.NoteSubmitRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.bases.SelectionListener;
import com.brinotro.xdd.yuan.ui.adapter.NoteListAdapter;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles user list scrolling forwards to adapter updates and visit request.
 */
public final class NoteListScrollListener implements AbsListView.OnScrollListener {
    private final BaseActivity activity;
    private SelectionListener visitTracker;
    private final NoteListAdapter noteAdapter;
    private final ListView listView;
    private final User user;
    private final boolean selfPage;
    /**
     * Captured once at construction; later profile changes are not seen here.
     */
    private final Profile selfProfile;

    /**
     * Last state from onScrollStateChanged, read by onScroll to detect a fling.
     */
    private int scrollState;
    /**
     * Zero turns off the fling cancel in onScroll.
     */
    private int headerOffset = 0;

    public NoteListScrollListener(BaseActivity activity, SelectionListener visitTracker, NoteListAdapter noteAdapter,
            ListView listView, User user, boolean isSelfPage) {
        this.selfProfile = ProfileStore.getCurrentProfile();
        this.activity = activity;
        this.visitTracker = visitTracker;
        this.noteAdapter = noteAdapter;
        this.listView = listView;
        this.user = user;
        this.selfPage = isSelfPage;
    }

    /**
     * Linear scan of the note's visit ids; a null list counts as not visited.
     */
    private static boolean hasVisited(Note note, String me) {
        if (note.visits != null) {
            for (String v : note.visits) {
                if (v.equals(me)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (this.scrollState == SCROLL_STATE_IDLE) {
            if (NetworkUtil.isNetworkConnected()) {
                List<String> visitRequests = new ArrayList<String>(); // for mark
                List<String> updateRequests = new ArrayList<String>(); // for new
                                                                       // stats
                Calendar updateHead = Calendar.getInstance();
                // Falls back to an empty id when no profile is loaded.
                String me = "";
                if (ProfileStore.getCurrentProfile() != null) {
                    me = ProfileStore.getCurrentProfile().id;
                }
                // The loop covers list rows from max(first,1) to last visible, excluding the final
                // list row. For example, first 0, last 5 and count 10 give start 1→0 and end 5, so
                // adapter indices 0..4, which are rows 1..5. A last visible row of 9 becomes end
                // 8.
                int startPosition = this.listView.getFirstVisiblePosition();
                if (startPosition == 0) {
                    // skip user info
                    startPosition = 1;
                }
                int endPosition = this.listView.getLastVisiblePosition();
                if (endPosition == this.listView.getCount()-1) {
                    endPosition = endPosition - 1;
                }
                startPosition -= 1;
                for (int i=startPosition; i<endPosition; i++) {
                    Note note = noteAdapter.getNote(i);
                    if (note != null) {
                        boolean isDraft = note.isDraft();
                        if (!isDraft) {
                            // Drafts are skipped. A note with no update time, or one updated more
                            // than 60,000 ms before now, has touchUpdateTime called and is queued
                            // for a stats refresh.
                            if (note.updateTime == null
                                    || updateHead.getTimeInMillis() - note.updateTime.getTimeInMillis() > 60 * 1000) {
                                // last updated more than 1 min ago
                                NoteStore.touchUpdateTime(note.id);
                                // request update
                                updateRequests.add(note.id);
                            }
                        }
                        if (!isDraft && !hasVisited(note, me)) {
                            visitRequests.add(note.id);
                        }
                    }
                }
                // put all visit request
                if (visitRequests.size() != 0) {
                    // All unseen ids go in one request; no callback is given, so its result is not
                    // handled here.
                    TaskRunner.run(NoteSubmitRequest.forMarkSeen(visitRequests),
                            null);
                }
                // UI update to checkout new stats
                if (updateRequests.size() > 0) {
                    if (this.activity != null) {
                        this.visitTracker.onItemsChosen(updateRequests);
                    }
                }
            }
            // Prefetch runs on every idle state while the activity is resumed, whether or not the
            // network check passed.
            if (activity != null && activity.isActivityResumed()) {
                //prefetch image
                prefetchImages();
            }
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        View header = listView.getChildAt(0);
        if (scrollState == SCROLL_STATE_FLING
                && headerOffset != 0
                && listView.getFirstVisiblePosition() == 0
                && listView.getCount() > 2) {
            // delta is how far the header has scrolled above the list's top padding. For example,
            // height 400, bottom 150 and padding 0 give 250; with headerOffset 300 the touch is
            // cancelled.
            int delta = header.getHeight() - header.getBottom() + listView.getPaddingTop();
            if (delta <= headerOffset) { //header is near top
                try {
                    // The synthetic ACTION_CANCEL is dispatched and then recycled; any exception
                    // is swallowed.
                    MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), 
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    listView.dispatchTouchEvent(cancelEvent);        
                    cancelEvent.recycle();
                } catch (Exception e) {
                    // cancel failed
                }
            }
        }
    }

    /**
     * The window runs from 3 rows before the first visible row (at least row 1, past the header)
     * to 3 rows after the visible ones, capped at count-1, with the upper bound exclusive. For
     * example, start 10, 5 visible and count 30 give rows 7..17, which are adapter indices 6..16.
     * The cover URL comes first. Notes of type 2 use raw image URLs, and other notes append "/i".
     * The list is handed to ImageFileCache with medium size.
     */
    private void prefetchImages() {
    	int start = listView.getFirstVisiblePosition();
    	int visibleCount = listView.getChildCount();
    	int totalCount = listView.getCount();
    	int prefetchFrom = (start - 3) > 0 ? start - 3 : 1;
    	int prefetchTo = (start + visibleCount + 3) <= (totalCount -1) ?
    			start + visibleCount + 3 : totalCount -1; 
    	List<String> urls = new ArrayList<String>();
    	if (this.selfPage && selfProfile != null) {
    		urls.add(selfProfile.cover);
        } else if (this.user != null) {
        	urls.add(user.cover);
        }
    	for (int i = prefetchFrom; i < prefetchTo; i++) {
    		Note note = noteAdapter.getNote(i-1);
    		if (note != null && note.images != null && note.images.size() > 0) {
    			if (note.noteType == 2) {
        			for (ImageUtils.ImageInfo2 image : note.images) {
        				urls.add(image.url);
        			}
    			} else {
    				for (ImageUtils.ImageInfo2 image : note.images) {
            			urls.add(image.url + "/i");
            		}
    			}
    		}
    	}
    	ImageFileCache.getInstance().retainCached(urls, ImageRequest.ImageSize.MEDIUM);
    }

    /**
     * Any nonzero value turns on the fling cancel in onScroll.
     */
    public void setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
    }
}

/*
 * Inserts one note item into the timeline list at a given position and points the note cache at
 * that same list, all under the fragment's list lock. It then jumps a visible list back to its
 * first row.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.view.View;

import com.brinotro.xdd.yuan.entity.NoteStoreItem;

import java.util.ArrayList;

final class BaseTimelineAddItemRunnable implements Runnable {

    BaseTimelineAddItemRunnable(BaseTimelineFragment fragment, int position,
            NoteStoreItem item) {
        this.fragment = fragment;
        this.position = position;
        this.item = item;
    }

    @Override
    public void run() {
        synchronized (fragment.listLock) {
            // List.add shifts later items right, so inserting at position 0 into three items makes
            // the new item first and the old ones 1 to 3.
            fragment.adapter.items.add(position, item);
            // The cast requires the adapter's list to be an ArrayList.
            fragment.noteCache.items =
                    (ArrayList<NoteStoreItem>) fragment.adapter.items;
            fragment.adapter.notifyDataSetChanged();
        }

        // scroll to top
        if (fragment.listView.getVisibility() == View.VISIBLE) {
            fragment.listView.setSelection(0);
        }
    }

    private final BaseTimelineFragment fragment;
    private final int position;
    private final NoteStoreItem item;
}

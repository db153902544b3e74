package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.ui.widget.NoteItemView;
import com.brinotro.xdd.yuan.util.NoteIdUtils;

import java.util.ArrayList;

final class TimelineNoteDeleteListener implements NoteItemView.OnNoteChangedListener {
    final UserTimelineActivity activity;

    TimelineNoteDeleteListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onNoteChanged(Note changedNote, boolean isLost) {
        // Lost notes are skipped, and only the others are removed from the list.
        if (!isLost) {
            // Rebuilds the adapter key from creation time and id. The list is sorted by this key,
            // newest first, and -1 means the note is not in the list.
            String combineId = NoteIdUtils.combineIdWithSuffix(changedNote.getRealCreateAtTime().getTimeInMillis(), changedNote.id);
            // The cast assumes the adapter's items list is an ArrayList.
            ArrayList<NoteStoreItem> items = (ArrayList<NoteStoreItem>) activity.timelineAdapter.items;
            int position = NoteIdUtils.binarySearchCombinId(combineId,
                    true, items);
            if (position != -1) {
                items.remove(position);
                activity.timelineAdapter.notifyDataSetChanged();
            }
        }
    }
}

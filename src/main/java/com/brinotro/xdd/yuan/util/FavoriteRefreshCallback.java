/*
 * Finishes a favorite refresh for NotesUpdater whatever the result code. It reads items from the
 * owner's note store and looks each one up as a Note. For each note it passes on the id, plus an
 * id combined from the note's creation time and id. It then ends the update on the owner.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.AbstractStoreItem;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FavoriteRefreshCallback implements TaskRunner.TaskCallback {
    final NotesUpdater                   owner;

    FavoriteRefreshCallback(final NotesUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(final int result, final AppException ex) {
        // A nonzero code is only logged. The store is still read and the owner still notified, so
        // a failed refresh reports whatever the store currently holds.
        if (result != 0) {
            Logger.error(String
                    .format("%s - favorite refresh failed, code: %d", this.owner.tag, result));
        }
        final List<? extends AbstractStoreItem> favoriteItems = this.owner.noteStore.queryItems(null, true, 0);
        final List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
        for (final AbstractStoreItem item : favoriteItems) {
            final Note note = NoteStore.findById(item.extId);
            // Items whose note cannot be found are skipped, so the list can be shorter than the
            // query result and may be empty.
            if (note != null) {
                final String combinId = NoteIdUtils.combineIdWithSuffix(
                        note.createAt.getTimeInMillis(), note.id);
                final Map<String, String> map = new HashMap<String, String>();
                map.put("id", note.id);
                map.put("combinId", combinId);
                notes.add(map);
            }
        }
        // The result code is passed along with the list so receivers can tell failure from
        // success; finishUpdate runs only after this notification.
        this.owner.notifyAdded(result, notes, false);
        this.owner.finishUpdate();
    }
}

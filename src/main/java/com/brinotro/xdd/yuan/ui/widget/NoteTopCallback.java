/*
 * Handles the result of pinning itemView.note to the top. On 0 it rebuilds the note's combined id
 * from its stored creation time and id, then hands the old and new ids to
 * NotesUpdater.notifyOnTop. Codes 20028, 403 and 404 show their own toasts, and 404 also calls
 * notifyNoteChanged. Any other code shows a generic failure toast and goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.widget;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;

import java.util.HashMap;
import java.util.Map;

final class NoteTopCallback
        implements TaskRunner.TaskCallback
{
    final NoteItemView itemView;
    /**
     * Captured when the callback is made, before the task runs, so it can be sent next to the
     * freshly built id.
     */
    final String oldCombinedId;

    NoteTopCallback(NoteItemView noteitemview, String s)
    {
        itemView = noteitemview;
        oldCombinedId = s;
    }

    @Override
    public final void onResult(int i, AppException exception)
    {
        itemView.activity.hideProgressDialog();
        if(i == 0)
        {
            // The creation time is read back from NoteStore rather than from itemView.note, so the
            // id uses the stored record as it is after the task.
            String s = NoteIdUtils.combineIdWithSuffix(NoteStore.findById(itemView.note.id).createAt.getTimeInMillis(), itemView.note.id);
            Map<String, String> map = new HashMap<>();
            map.put("id", itemView.note.id);
            map.put("combinId", s);
            // id and oldId hold the same note id; only the two combined ids come from different
            // sources.
            map.put("oldId", itemView.note.id);
            map.put("oldCombinId", oldCombinedId);
            NotesUpdater.notifyOnTop(map, itemView.activity);
            return;
        }
        if(i == 20028)
        {
            itemView.showToast(itemView.getResources().getString(R.string.note_top_exceed));
            return;
        }
        if(i == 403)
        {
            itemView.showToast(itemView.getResources().getString(R.string.note_top_permission_denied));
            return;
        }
        if(i == 404)
        {
            itemView.showToast(itemView.getResources().getString(R.string.note_top_not_found));
            itemView.notifyNoteChanged();
            return;
        } else
        {
            itemView.showToast(itemView.getResources().getString(R.string.note_top_failed));
            itemView.activity.handleError(i, exception, -1);
            return;
        }
    }
}

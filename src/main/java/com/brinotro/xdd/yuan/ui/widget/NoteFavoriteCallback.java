/*
 * Handles the result code of a task that adds or removes a note from favorites for a NoteItemView.
 * The progress dialog is hidden first on every path. After that, 0 shows a done toast and tells
 * noteListener, and 404 calls notifyNoteChanged. 50000 ends with nothing more, and any other code
 * shows a failed toast and passes to handleError.
 */
package com.brinotro.xdd.yuan.ui.widget;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class NoteFavoriteCallback
        implements TaskRunner.TaskCallback
{
    final NoteItemView itemView;
    /**
     * True selects the add strings and is passed to onNoteChanged; false selects the remove
     * strings.
     */
    final boolean add;
    final Note note;

    NoteFavoriteCallback(NoteItemView noteitemview, boolean flag, Note note)
    {
        itemView = noteitemview;
        add = flag;
        this.note = note;
    }

    @Override
    public final void onResult(int i, AppException exception)
    {
        itemView.activity.hideProgressDialog();
        if(i == 0)
        {
            itemView.showToast(itemView.activity.getString(add ? R.string.note_favorite_add_done : R.string.note_favorite_remove_done));
            if(itemView.noteListener != null)
            {
                itemView.noteListener.onNoteChanged(note, add);
            }
        } else
        if(i == 404)
        {
            itemView.notifyNoteChanged();
        } else
        {
            if(i != 50000)
            {
                itemView.showToast(itemView.activity.getString(add ? R.string.note_favorite_add_failed : R.string.note_favorite_remove_failed));
                itemView.activity.handleError(i, exception, -1);
                return;
            }
        }
    }
}

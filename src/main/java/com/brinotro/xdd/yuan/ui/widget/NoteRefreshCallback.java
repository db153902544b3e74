/*
 * Routes a note refresh result for a NoteItemView: 0 refreshes the visitors, 404 calls
 * notifyNoteChanged, and every other code goes to handleError. No progress dialog is touched here.
 */
package com.brinotro.xdd.yuan.ui.widget;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class NoteRefreshCallback
    implements TaskRunner.TaskCallback
{
    final NoteItemView itemView;

    NoteRefreshCallback(NoteItemView noteitemview)
    {
        itemView = noteitemview;
    }

    @Override
    public final void onResult(int i, AppException exception)
    {
        if(i == 0)
            itemView.refreshVisitors();
        else
        if(i == 404)
            itemView.notifyNoteChanged();
        else
            itemView.activity.handleError(i, exception, -1);
    }
}

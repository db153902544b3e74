/*
 * Handles a note removal result for a NoteItemView after hiding the progress dialog. Codes 0 and
 * 404 both lead to notifyNoteChanged, 50000 stops there, and any other code is passed to the
 * activity's handleError.
 */
package com.brinotro.xdd.yuan.ui.widget;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class NoteRemoveCallback
        implements TaskRunner.TaskCallback
{
    final NoteItemView itemView;

    NoteRemoveCallback(NoteItemView noteitemview)
    {
        itemView = noteitemview;
    }

    @Override
    public final void onResult(int i, AppException exception)
    {
        itemView.activity.hideProgressDialog();
        if(i != 0 && i != 404)
        {
            if(i == 50000)
            {
                return;
            } else
            {
                itemView.activity.handleError(i, exception, -1);
                return;
            }
        } else
        {
            itemView.notifyNoteChanged();
            return;
        }
    }
}

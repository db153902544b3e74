/*
 * Handles the result of shielding a note for a NoteItemView, or of cancelling a shield when cancel
 * is true. After the progress dialog is hidden, each code gets its own toast. Code 0 also calls
 * refreshEvent, 403 and 400 pick different failure strings, and 404 also calls notifyNoteChanged.
 * 50000 ends silently, and only codes that no branch matches reach handleError, without a toast.
 */
package com.brinotro.xdd.yuan.ui.widget;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class NoteShieldCallback
        implements TaskRunner.TaskCallback
{
    final NoteItemView itemView;
    /**
     * True picks the cancel strings in every branch except 404, which has one shared message.
     */
    final boolean cancel;

    NoteShieldCallback(NoteItemView noteitemview, boolean flag)
    {
        itemView = noteitemview;
        cancel = flag;
    }

    @Override
    public final void onResult(int i, AppException exception)
    {
        itemView.activity.hideProgressDialog();
        if(i == 0)
        {
            itemView.showToast(itemView.activity.getString(cancel ? R.string.note_detail_shield_cancel_success : R.string.note_detail_shield_success));
            itemView.refreshEvent();
            return;
        }
        if(i == 403)
        {
            itemView.showToast(itemView.activity.getString(cancel ? R.string.note_detail_shield_cancel_failed_forbidden : R.string.note_detail_shield_failed_forbidden));
            return;
        }
        if(i == 400)
        {
            itemView.showToast(itemView.activity.getString(cancel ? R.string.note_detail_shield_cancel_failed : R.string.note_detail_shield_failed));
            return;
        }
        if(i == 404)
        {
            itemView.showToast(itemView.activity.getString(R.string.note_detail_note_not_exist));
            itemView.notifyNoteChanged();
            return;
        }
        if(i == 50000)
        {
            return;
        } else
        {
            itemView.activity.handleError(i, exception, -1);
            return;
        }
    }
}

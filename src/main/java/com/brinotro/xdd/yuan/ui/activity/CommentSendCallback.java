/*
 * Handles the result of sending a comment from NoteDetailsActivity: the progress dialog is hidden
 * first, and then the result code picks between resetting the reply input, dropping the deleted
 * note, or reporting the failure.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;

final class CommentSendCallback implements TaskRunner.TaskCallback {
    final NoteDetailsActivity activity;

    CommentSendCallback(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onResult(int i, AppException appException) {
        this.activity.hideProgressDialog();
        // The sending state is cleared under the shared sendLock on every outcome, before the
        // result is handled.
        synchronized (NoteDetailsActivity.sendLock) {
            this.activity.sendingComment = false;
        }
        // On success the input is cleared, the reply target dropped and its bar hidden (GONE),
        // then the note is reloaded from storage before the views are refreshed and a scroll to
        // the bottom is scheduled.
        if (i == 0) {
            this.activity.replyEditor.setText("");
            this.activity.replyToUserId = null;
            this.activity.commentReplyContainer.setVisibility(8);
            this.activity.note = this.activity.loadNote();
            this.activity.refreshNoteAndComments();
            this.activity.scheduleScrollToBottom();
            this.activity.noteUpdated = true;
        } else if (i == 404) {
            this.activity.toaster.showResMessage(R.string.note_detail_note_not_exist, 0);
            NotesUpdater.deleteNote(NoteIdUtils.combineIdWithSuffix(this.activity.note.createAt.getTimeInMillis(), this.activity.noteId), this.activity, this.activity.note);
            this.activity.finish();
        } else {
            // Other failures still refresh and scroll; 403 shows a long toast, and any other code
            // goes to handleError with -1.
            this.activity.refreshNoteAndComments();
            this.activity.scheduleScrollToBottom();
            if (i == 403) {
                Toast.makeText(this.activity, R.string.note_detail_cannot_comment, 1).show();
            } else {
                this.activity.handleError(i, appException, -1);
            }
        }
    }
}

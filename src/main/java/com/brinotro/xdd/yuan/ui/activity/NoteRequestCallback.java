/*
 * Handles the result of loading the note on NoteDetailsActivity; silent requests skip hiding the
 * progress dialog. A successful load reloads the note from storage, redraws it, may scroll to the
 * newest comment, and closes the screen when the note is marked deleted. Code 80000 deletes the
 * local copy and closes, and other codes go to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;

final class NoteRequestCallback implements TaskRunner.TaskCallback {
    final NoteDetailsActivity activity;
    final boolean silent;

    NoteRequestCallback(NoteDetailsActivity noteDetailsActivity, boolean z) {
        this.activity = noteDetailsActivity;
        this.silent = z;
    }

    @Override
    public final void onResult(int i, AppException appException) {
        if (!this.silent) {
            this.activity.hideProgressDialog();
        }
        if (i == 0) {
            this.activity.note = this.activity.loadNote();
            this.activity.refreshNoteAndComments();
            // Scrolls when showLatestComment is set after initialisation, or when a silent refresh
            // finds the list at its second-last row, for example 12 rows with row 10 the last
            // visible.
            if ((this.activity.initialized && this.activity.showLatestComment) || (this.silent && this.activity.commentListView.getLastVisiblePosition() == this.activity.commentListView.getCount() - 2)) {
                this.activity.scheduleScrollToBottom();
            }
            if (this.activity.note != null && this.activity.note.isNoteDeleted()) {
                // The id here combines the creation time in ms with note.id, while the 80000
                // branch uses noteId.
                NotesUpdater.deleteNote(NoteIdUtils.combineIdWithSuffix(this.activity.note.createAt.getTimeInMillis(), this.activity.note.id), this.activity, this.activity.note);
                this.activity.finish();
            }
        } else if (i == 80000) {
            this.activity.toaster.showResMessage(R.string.note_detail_note_not_exist, 0);
            NotesUpdater.deleteNote(NoteIdUtils.combineIdWithSuffix(this.activity.note.createAt.getTimeInMillis(), this.activity.noteId), this.activity, this.activity.note);
            this.activity.finish();
        } else {
            this.activity.handleError(i, appException, -1);
        }
        // Cleared on every outcome, so a request to show the latest comment applies to one result
        // only.
        this.activity.showLatestComment = false;
    }
}

/*
 * Handles the result of a note refresh on NoteDetailsActivity. Success and 404 both reload the
 * note from storage, redraw it and set noteUpdated; unlike NoteRequestCallback, a 404 neither
 * deletes the note nor closes the screen. Other codes go to handleError with -1.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class NoteRefreshCallback implements TaskRunner.TaskCallback {
    final NoteDetailsActivity activity;

    NoteRefreshCallback(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onResult(int i, AppException appException) {
        if (i == 0) {
            this.activity.note = this.activity.loadNote();
            this.activity.refreshNoteAndComments();
            this.activity.noteUpdated = true;
        } else if (i == 404) {
            this.activity.noteUpdated = true;
            this.activity.note = this.activity.loadNote();
            this.activity.refreshNoteAndComments();
        } else {
            this.activity.handleError(i, appException, -1);
        }
    }
}

/*
 * Deletes a comment on the note of NoteDetailsActivity by sending a NoteCommentRequest built from
 * noteId and deleteCommentTime, which must be set before the task runs; noteUpdated is set only
 * when the request executes without throwing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.NoteCommentRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class NoteDeleteTask extends BackgroundTask {
    final NoteDetailsActivity activity;

    NoteDeleteTask(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void execute() throws Exception {
        NoteCommentRequest noteCommentRequest = new NoteCommentRequest(this.activity.noteId, this.activity.deleteCommentTime);
        noteCommentRequest.execute();
        this.activity.noteUpdated = true;
    }
}

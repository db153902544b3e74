/*
 * Loads the note of NoteDetailsActivity from the server: an optional mark-seen request is sent
 * first, then a batch request for the same one-id set with its flag true.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import com.brinotro.xdd.yuan.api.NoteBatchRequest;
import com.brinotro.xdd.yuan.api.NoteSubmitRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class NoteLoadTask extends BackgroundTask {
    final NoteDetailsActivity activity;

    NoteLoadTask(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void execute() throws Exception {
        Set hashSet = new HashSet();
        hashSet.add(this.activity.noteId);
        // Mark the note as seen unless the current user already visited it
        if (this.activity.note.visits == null || this.activity.note.visits.size() <= 0 || !this.activity.note.visits.contains(AccountDao.getCurrentUserId())) {
            NoteSubmitRequest.forMarkSeen(new ArrayList(hashSet)).execute();
        }
        // Runs whether or not marking was needed; if marking throws, this request is not reached.
        new NoteBatchRequest(hashSet, true).execute();
    }
}

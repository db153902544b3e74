/*
 * Handles the load result for the repost screen. On success it reloads the note from NoteStore and
 * closes the screen if the note is deleted; on 80000 it reports the note missing, deletes it
 * locally and closes; any other code goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;

final class RepostLoadResultCallback implements TaskRunner.TaskCallback {

    final RepostActivity activity;

    RepostLoadResultCallback(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int err, AppException error) {
        // The dialog is hidden first so it closes whatever the outcome.
        activity.hideProgressDialog();

        if (err == 0) {
            activity.note = NoteStore.findById(activity.note.id);
			if (activity.note.isNoteDeleted()) {
				// The local key is built from the note's creation time in milliseconds combined
				// with its id.
				NotesUpdater.deleteNote(NoteIdUtils.combineIdWithSuffix(
                                activity.note.createAt.getTimeInMillis(), activity.note.id),
						activity, activity.note);
				activity.finish();
            }
        } else if (err == 80000) {
            activity.toaster.showResMessage(R.string.note_detail_note_not_exist, Toast.LENGTH_SHORT);
			NotesUpdater.deleteNote(NoteIdUtils.combineIdWithSuffix(
                            activity.note.createAt.getTimeInMillis(), activity.note.id), activity,
					activity.note);
			activity.finish();
		} else {
            activity.handleError(err, error, -1);
        }
    }
}

/*
 * Finishes a repost save run through TaskRunner: it hides the progress dialog, acts on the result
 * code, and then always resets the activity's submitting state.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;

/**
 * Handles the result of saving a repost. The activity closes on success, on 404 and on 120001; any
 * other code shows its error and leaves it open.
 */
final class RepostSaveCallback implements TaskRunner.TaskCallback {

    final RepostActivity activity;

    RepostSaveCallback(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int err, AppException error) {
        activity.hideProgressDialog();

        if (err == 0) {
            activity.finish();
        } else if (err == 404) {
            activity.toaster.showResMessage(R.string.note_detail_note_not_exist, Toast.LENGTH_SHORT);
            // The note is removed locally, keyed by creation time plus id, before the screen
            // closes.
            NotesUpdater.deleteNote(NoteIdUtils.combineIdWithSuffix(
                            activity.note.createAt.getTimeInMillis(), activity.note.id), activity,
                    activity.note);
            activity.finish();
        } else if (err == 120001) {
            // Code 120001 also goes to ErrorReporter, the user is told the draft could not be
            // saved, and the local note is deleted the same way as for 404.
            ErrorReporter.reportThrowable(error);
            activity.toaster.showResMessage(R.string.publish_failed_to_save_draft, Toast.LENGTH_SHORT);
            NotesUpdater.deleteNote(NoteIdUtils.combineIdWithSuffix(
                            activity.note.createAt.getTimeInMillis(), activity.note.id), activity,
                    activity.note);
            activity.finish();
        } else {
            activity.handleError(err, error, -1);
        }

        // This runs after every branch, including the ones that call finish(), so the submitting
        // state is cleared whether or not the save worked.
        RepostActivity.resetSubmitting(activity);
    }
}

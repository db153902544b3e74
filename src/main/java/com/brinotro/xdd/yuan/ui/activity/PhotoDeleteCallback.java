/*
 * Applies the result of deleting the current gallery photo. On status 0 it shows a toast and moves
 * the photo path from photoPaths into deletedPhotos. It then drops the matching entries from
 * photoIds and photoCreateTimes and calls refreshAfterDelete. Status 400 shows a cannot-delete
 * toast and leaves the lists unchanged, and other statuses go to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class PhotoDeleteCallback implements TaskRunner.TaskCallback {
    final GalleryCoverIconActivity activity;

    PhotoDeleteCallback(final GalleryCoverIconActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        if (status == 0) {
            Toast.makeText(activity, R.string.photo_deleted,
                    Toast.LENGTH_SHORT).show();
            // List.remove(int) returns the removed path, so the path is recorded in deletedPhotos
            // in the same step, and every later entry shifts down one index.
            activity.deletedPhotos.add(activity.photoPaths.remove(activity.currentIndex));
            // The parallel lists are trimmed only when they exist and reach currentIndex, so with
            // currentIndex 3 a two-entry photoIds is left as it is.
            if (activity.photoIds != null && activity.photoIds.size() > 0
                    && activity.currentIndex < activity.photoIds.size()) {
                activity.photoIds.remove(activity.currentIndex);
            }
            if (activity.photoCreateTimes != null && activity.photoCreateTimes.size() > 0
                    && activity.currentIndex >= 0 && activity.currentIndex < activity.photoCreateTimes.size()) {
                activity.photoCreateTimes.remove(activity.currentIndex);
            }
            activity.refreshAfterDelete();
        } else if (status == 400) {
            Toast.makeText(activity, R.string.photo_cannot_delete_current,
                    Toast.LENGTH_SHORT).show();
        }
        else {
            activity.handleError(status, exception, -1);
        }
    }

}

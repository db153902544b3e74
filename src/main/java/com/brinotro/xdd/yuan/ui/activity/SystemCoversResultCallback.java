/*
 * Handles the end of the covers load task. On success with pictures, it sets the gallery adapter,
 * binds listeners, shows the first picture's cover, prefetches from position 0 and refreshes the
 * covers. Success with no pictures, or any failure, closes the activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.Picture;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SystemCoversResultCallback implements TaskRunner.TaskCallback {


    final SystemCoversActivity activity;

    SystemCoversResultCallback(SystemCoversActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onResult(int errorCode, AppException error) {
        if (errorCode == 0) {
            // A null or empty list leaves nothing to choose from, so the activity finishes. The
            // dialog is still hidden below.
            if (activity.pictures == null || activity.pictures.size() <= 0) {
                activity.finish();
            } else {
                activity.gallery.setAdapter(activity.new CoverAdapter());
                SystemCoversActivity.bindGalleryListeners(activity);
                SystemCoversActivity.showCover(activity, ((Picture) activity.pictures.get(0)).url);
                SystemCoversActivity.prefetchCovers(activity, 0);
                SystemCoversActivity.refreshCovers(activity);
            }
            activity.hideProgressDialog();
        } else {
            // On failure the dialog is hidden before handleError reports the
            // get_system_cover_failed message and the activity finishes.
            activity.hideProgressDialog();
            activity.handleError(errorCode, error, R.string.get_system_cover_failed);
            activity.finish();
        }
    }
}

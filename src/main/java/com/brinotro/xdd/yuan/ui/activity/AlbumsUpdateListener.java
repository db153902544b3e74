/*
 * Task callback that copies the activity's images into the albums adapter and redraws the list
 * once an album load finishes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class AlbumsUpdateListener implements TaskRunner.TaskCallback {

    final AlbumsListActivity activity;

    AlbumsUpdateListener(AlbumsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int statusCode, AppException tie) {
        // Runs whatever statusCode is, so a failed load still shows the current images.
        activity.albumsAdapter.setImages(activity.images);
        activity.albumsAdapter.notifyDataSetChanged();
    }

}

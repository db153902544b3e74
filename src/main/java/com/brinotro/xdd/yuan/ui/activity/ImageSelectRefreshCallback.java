/*
 * Runs when an image refresh task finishes. It hides the progress dialog, resyncs the album
 * adapter's selection and images, and refreshes the selected strip's thumbnails before the grid is
 * redrawn. The result and error are ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.util.ArrayList;

import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ImageSelectRefreshCallback implements TaskRunner.TaskCallback {
    final ImageSelectActivity activity;

    ImageSelectRefreshCallback(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {
        activity.hideProgressDialog();
        if (activity.selectedImages != null) {
            activity.albumAdapter.setSelectedImages(new ArrayList<ImageEntry>(activity.selectedImages));
        }
        // Unlike the selection, albumImages is handed over as the same list object, so the adapter
        // and the activity share it.
        activity.albumAdapter.setImages(activity.albumImages);
        activity.selectedStrip.refreshThumbnails();
        activity.albumAdapter.notifyDataSetChanged();
    }
}

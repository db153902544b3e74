/*
 * Runs when an image task finishes. It hides the progress dialog, gives the album adapter copies
 * of the activity's selected and album image lists, and redraws the grid. The result code and
 * error are not checked.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.util.ArrayList;

import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ImageSelectAllCallback implements TaskRunner.TaskCallback {
    final ImageSelectActivity activity;

    ImageSelectAllCallback(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {
        activity.hideProgressDialog();
        // When selectedImages is null, the adapter keeps the selection it already had.
        if (activity.selectedImages != null) {
            activity.albumAdapter.setSelectedImages(new ArrayList<ImageEntry>(activity.selectedImages));
        }
        // Passing a new ArrayList keeps the adapter's list apart from later changes to
        // albumImages.
        activity.albumAdapter.setImages(new ArrayList<ImageEntry>(activity.albumImages));
        activity.albumAdapter.notifyDataSetChanged();
    }
}

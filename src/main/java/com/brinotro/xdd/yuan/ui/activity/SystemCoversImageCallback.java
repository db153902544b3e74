/*
 * Callback for a cover image download. Whatever the error code, it shows the medium-size bitmap
 * for its URL in the cover view, provided that URL is still the selected one.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.graphics.Bitmap;

import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.SysImageCache;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SystemCoversImageCallback implements TaskRunner.TaskCallback {

    final SystemCoversActivity activity;
    final String url;

    SystemCoversImageCallback(SystemCoversActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onResult(int errorCode, AppException error) {
        // coverUrl may have changed since this download started. Comparing it with the URL
        // captured at construction keeps a stale download from replacing the current cover.
        if (activity.coverUrl.equals(url)) {
            Bitmap cover = SysImageCache.getInstance().loadBitmapForView(url, ImageRequest.ImageSize.MEDIUM,
                    activity.coverView);
            // A null bitmap leaves the current image in place.
            if (cover != null) {
                activity.coverView.setImageBitmap(cover);
            }
        }
    }
}

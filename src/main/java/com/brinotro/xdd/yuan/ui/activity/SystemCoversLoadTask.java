/*
 * Background task that fills the activity's pictures list from PictureStore. When the store comes
 * back null or empty, it first runs a CityListRequest. It then requests a thumbnail into the
 * system image cache for each picture whose thumbnail is not cached.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.CityListRequest;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.SysImageCache;
import com.brinotro.xdd.yuan.data.PictureStore;
import com.brinotro.xdd.yuan.entity.Picture;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class SystemCoversLoadTask extends BackgroundTask {

    final SystemCoversActivity activity;

    SystemCoversLoadTask(SystemCoversActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        activity.pictures = PictureStore.findAllPictures();
        if (activity.pictures == null || activity.pictures.size() <= 0) {
            new CityListRequest().execute();
        }
        // The store is read again so pictures saved by the request are picked up. The list can
        // still be null or empty afterwards, and the result callback handles that case.
        activity.pictures = PictureStore.findAllPictures();
        if (activity.pictures != null) {
            for (Picture picture : activity.pictures) {
                String url = picture.url;
                // A null cached path means no thumbnail is stored yet, so only missing thumbnails
                // are fetched.
                if (SysImageCache.getInstance().findCachedPath(url, ImageRequest.ImageSize.THUMBNAIL) == null) {
                    new ImageRequest(SysImageCache.getInstance(), url, ImageRequest.ImageSize.THUMBNAIL).execute();
                }
            }
        }
    }
}

/*
 * Background task that walks the activity's pictures list. For every picture whose thumbnail is
 * not yet in the system image cache, it requests the thumbnail.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.SysImageCache;
import com.brinotro.xdd.yuan.entity.Picture;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class SystemCoversThumbnailTask extends BackgroundTask {

    final SystemCoversActivity activity;

    SystemCoversThumbnailTask(SystemCoversActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        // There is no null check here, so pictures must already be set before this task runs.
        for (Picture picture : activity.pictures) {
            String url = picture.url;
            if (SysImageCache.getInstance().findCachedPath(url, ImageRequest.ImageSize.THUMBNAIL) == null) {
                new ImageRequest(SysImageCache.getInstance(), url, ImageRequest.ImageSize.THUMBNAIL).execute();
            }
        }
    }
}

/*
 * Background step that decodes the photo file at url, sampled for the given width and height, into
 * the viewer's bitmap field; a null result becomes an AppException with code 100000, so a failed
 * decode ends the task with an exception instead of leaving a null bitmap.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.BitmapUtil;

final class PhotoViewLoadTask extends BackgroundTask {
    final PhotoViewActivity activity;
    final int height;
    final String url;
    final int width;

    PhotoViewLoadTask(final PhotoViewActivity activity, final String url, final int width, final int height) {
        super();
        this.activity = activity;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public final void execute() throws Exception {
        this.activity.bitmap = BitmapUtil.decodeSampledFile(this.url, this.width, this.height, null);
        if(this.activity.bitmap == null) {
            throw new AppException(100000);
        }
    }
}

package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.BitmapUtil;

final class PhotoViewLoadTask extends BackgroundTask {
    final /* synthetic */ PhotoViewActivity this$0;
    final /* synthetic */ int val$height;
    final /* synthetic */ String val$url;
    final /* synthetic */ int val$width;

    PhotoViewLoadTask(final PhotoViewActivity arg1, final String url, final int width, final int height) {
        super();
        this.this$0 = arg1;
        this.val$url = url;
        this.val$width = width;
        this.val$height = height;
    }

    /**
     * Decodes the file at url, sampled to width by height. A null bitmap becomes AppException
     * 100000, so the task fails instead of reporting success with no image.
     */
    public final void execute() throws Exception {
        this.this$0.bitmap = BitmapUtil.decodeSampledFile(this.val$url, this.val$width, this.val$height, null);
        if(this.this$0.bitmap == null) {
            throw new AppException(100000);
        }
    }
}

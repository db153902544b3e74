/*
 * Downloads an image into the cache file for its key and size through ResumableDownloadRequest,
 * and can pass progress to an activity's UI thread.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.ui.BaseActivity;

import java.util.Map;

public final class ImageRequest extends ResumableDownloadRequest {

    public static final class ImageProgressListener implements
            ApiRequest.ProgressListener {

        public BaseActivity activity;

        public ImageProgressListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgress(final int progress) {
            // Wrapped in a ProgressNotifier and run on the activity's UI thread.
            activity.runOnUiThread(new ProgressNotifier(this, progress));
        }
    }

    public enum ImageSize {
        THUMBNAIL, MEDIUM, ORIGINAL
    }

    private ImageSize size;
    private String key;

    public ImageRequest(ImageCache cache, String key, ImageSize size) {
        this(cache, key, size, null);
    }

    public ImageRequest(ImageCache cache, String key, ImageSize size,
                        ImageProgressListener activity) {
        super(key, cache.getCachePath(key, size), activity);
        this.size = size;
        this.key = key;
    }

    /**
     * Strips the gray suffix, stores the stripped key back, and appends /m for MEDIUM or /t for
     * THUMBNAIL; ORIGINAL uses the bare key.
     */
    @Override
    protected String getUrl() {
        String result = ImageCache.stripGraySuffix(key);
        key = result;
        switch (size) {
            case MEDIUM:
                result += "/m";
                break;
            case ORIGINAL:
                break;
            case THUMBNAIL:
                result += "/t";
                break;
        }
        return result;
    }

    @Override
    protected void buildBody(Map<String, Object> requestData) {

    }

    /**
     * Thumbnails are cropped to a square once downloaded; other sizes stay as received.
     */
    @Override
    protected void onComplete(String localFilePath) {
        if (size == ImageSize.THUMBNAIL) {
            ImageFileCache.getInstance();
            ImageFileCache.cropToSquare(localFilePath);
        }
    }

}

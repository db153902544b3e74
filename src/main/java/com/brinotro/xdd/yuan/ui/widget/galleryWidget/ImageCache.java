package com.brinotro.xdd.yuan.ui.widget.galleryWidget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The decoded images of the gallery pages, by url, so paging back shows an image without decoding
 * it again. It holds at most an eighth of the heap, dropping the least recently used first; the
 * gallery screens clear it when they close.
 */
public final class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();

    private final LruCache<String, Bitmap> bitmaps;

    private static final class BitmapLruCache extends LruCache<String, Bitmap> {
        BitmapLruCache(int maxKilobytes) {
            super(maxKilobytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    }

    private ImageCache() {
        bitmaps = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public final Bitmap get(String url) {
        return bitmaps.get(url);
    }

    public final void put(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
    }

    /** Bitmaps are only dropped, not recycled: a page may still be showing one. */
    public final void clear() {
        bitmaps.evictAll();
    }
}

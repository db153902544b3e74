package com.brinotro.xdddev.image.cache;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads thumbnails of the phone's images by their media store id, off the main thread, into the
 * views it is handed, and keeps them in a memory cache. A view that is handed another id before its
 * thumbnail arrives gets only the newest one.
 */
public final class ImageCacheManager {

    private static final String TAG = "ImageCacheManager";

    private static final ImageCacheManager instance = new ImageCacheManager();

    /** The id each view waits for. Weak, so views of a closed screen can go. */
    private static final Map<ImageView, Long> targets = new WeakHashMap<ImageView, Long>();

    private final LruCache<Long, Bitmap> cache;

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Object pauseLock = new Object();

    private boolean paused;

    private ImageCacheManager() {
        // An eighth of the heap, counted in bytes.
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<Long, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(Long key, Bitmap value) {
                return value.getByteCount();
            }
        };
        executor.allowCoreThreadTimeOut(true);
    }

    public static ImageCacheManager getInstance() {
        return instance;
    }

    /**
     * Shows the thumbnail of image id in view: at once from the cache, else once it is loaded.
     */
    public void loadImage(ImageView view, long id) {
        Bitmap cached = cache.get(id);
        synchronized (targets) {
            if (cached != null) {
                targets.remove(view);
            } else {
                targets.put(view, id);
            }
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new LoadTask(view, id,
                view.getContext().getApplicationContext().getContentResolver()));
    }

    /** Drops the view's pending thumbnail and clears its image. */
    public static void releaseImage(ImageView view) {
        synchronized (targets) {
            targets.remove(view);
        }
        view.setImageDrawable(null);
    }

    /** While paused (a fling), loads wait; they go on once unpaused. */
    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    /** Drops the loads that have not started; views bound later load again. */
    public void pauseLoading() {
        executor.getQueue().clear();
    }

    public void clearCache() {
        cache.evictAll();
    }

    boolean isWanted(ImageView view, long id) {
        synchronized (targets) {
            Long wanted = targets.get(view);
            return wanted != null && wanted == id;
        }
    }

    private final class LoadTask implements Runnable {
        private final ImageView view;
        private final long id;
        private final ContentResolver resolver;

        LoadTask(ImageView view, long id, ContentResolver resolver) {
            this.view = view;
            this.id = id;
            this.resolver = resolver;
        }

        @Override
        public void run() {
            synchronized (pauseLock) {
                while (paused) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            // A view rebound to another image meanwhile needs this one no more.
            if (!isWanted(view, id)) {
                return;
            }
            Bitmap bitmap = cache.get(id);
            if (bitmap == null) {
                try {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                            MediaStore.Images.Thumbnails.MICRO_KIND, null);
                } catch (RuntimeException e) {
                    Log.w(TAG, "no thumbnail for image " + id, e);
                }
                if (bitmap == null) {
                    return;
                }
                cache.put(id, bitmap);
            }
            final Bitmap loaded = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isWanted(view, id)) {
                        synchronized (targets) {
                            targets.remove(view);
                        }
                        view.setImageBitmap(loaded);
                    }
                }
            });
        }
    }
}

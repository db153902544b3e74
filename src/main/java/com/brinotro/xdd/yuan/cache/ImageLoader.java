/*
 * Loads images into ImageViews through three background threads that share static queues. A
 * display call shows a cached bitmap at once, or tags the view, shows a placeholder and pushes a
 * request onto the memory stack; the cache thread decodes it and, on a miss, moves it to the
 * download stack, whose thread fetches the file and decodes again before posting to the UI thread.
 * A separate prefetch thread downloads urls given to submit in FIFO order, and the download path
 * waits on or takes over a matching pending task so one file is not fetched twice. Increasing view
 * tags let late results for a reused view be discarded.
 */
package com.brinotro.xdd.yuan.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.entity.Medal;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public final class ImageLoader {
    /**
     * Both request stacks are LIFO, so the most recently pushed request is served first; each
     * stack is also the monitor its worker thread waits on.
     */
    private static final Stack<LoaderThread.LoadRequest> downloadQueue = new Stack<LoaderThread.LoadRequest>();
    private static final Stack<LoaderThread.LoadRequest> memoryQueue = new Stack<LoaderThread.LoadRequest>();
    private static LoaderThread downloadThread = new NetworkLoadThread(); // 下载
                                                                          // >
                                                                          // 解码
    private static LoaderThread memoryThread = new CacheLoadThread(); // 解码
    static {
        // Cache decoding runs at priority 4, network loading at 3 and prefetching at 2.
        memoryThread.setPriority(4);
        downloadThread.setPriority(3);
    }

    /**
     * tagLock guards tagCounter; since nextTag increments before returning, the first tag handed
     * out is 2.
     */
    private static Object tagLock = new Object();
    private static long tagCounter = 1;

    private static boolean enabled;        // default value should be FALSE
    /**
     * Prefetch tasks keyed by url and size; this map is also the lock and monitor shared by
     * submit, the prefetch thread and the network path of loadImage.
     */
    private static final PendingMap pendingTasks = new PendingMap();
    private static DownloadThread pendingDownloadThread = new DownloadThread();
    static {
        pendingDownloadThread.setPriority(2);
    }

    /**
     * A HashMap that also keeps keys in insertion order, so nextTask hands out tasks first in,
     * first out; both methods are only called with the map's own lock held.
     */
    private static final class PendingMap extends HashMap<String, ImageLoader.DownloadThread.DownloadTask> {
        private Queue<String> keyQueue = new LinkedList<String>();

        public final ImageLoader.DownloadThread.DownloadTask nextTask() {
            // An empty queue gives a null key, which is never in the map, so null comes back. A
            // key whose task loadImage already removed, or a second copy of a key queued twice,
            // also gives null and the caller simply loops.
            String key = keyQueue.poll();
            if (containsKey(key)) {
                return get(key);
            }
            return null;
        }

        public final void addTask(ImageLoader.DownloadThread.DownloadTask task) {
            String key = ImageLoader.DownloadThread.DownloadTask.buildKey(task.url, task.type);
            keyQueue.add(key);
            put(key, task);
        }
    };

    static class LoaderThread extends InterruptibleThread {
        /**
         * View and activity are weak references so a queued request does not keep them alive; tag
         * is the view's tag when the request was made and is compared by isStale.
         */
        protected static final class LoadRequest {
            public String url;
            public ImageSize type;
            public Reference<ImageView> viewRef;
            public Reference<Activity> activityRef;
            public Callback callback;
            public ImageCache loader;
            public Long tag;

            public final ImageView getView() {
                return viewRef != null ? viewRef.get() : null;
            }
        };

        protected LoaderThread() {
            super();
        }
    }

    public static interface Callback {
    }

    /**
     * Shared by both loader threads: with networkEnabled false it decodes from the cache and hands
     * misses to the download stack; with true it makes sure the file is downloaded, reusing
     * prefetch work, then decodes. Decoding is scaled to the view's current width and height.
     */
    static final void loadImage(LoaderThread.LoadRequest request, boolean networkEnabled) {
        Bitmap bitmap = null;
        // The request is dropped when it has no view reference or its view has been collected; in
        // every other case loading goes on.
        if (request.viewRef == null || request.getView() == null ||
                (request.viewRef != null && request.getView() == null &&
                !(request.activityRef != null && request.activityRef.get() == null
                        && (!(request.activityRef.get() instanceof BaseActivity)
                                || ((BaseActivity) request.activityRef.get()).isActivityResumed())
                        && !ImageLoader.isStale(request)))) {
            // Do nothing
        } else {
            if (networkEnabled) {
                try {
                    String key = DownloadThread.DownloadTask.buildKey(request.url, request.type);
                    boolean downloadWasCancelled = false;
                    // Three cases: the prefetch thread is fetching this key, so wait for it and
                    // reuse its file; the task is queued but not started, so take it out of the
                    // map and download here; no task exists, so download here.
                    synchronized (pendingTasks) {
                        DownloadThread.DownloadTask task = pendingTasks.get(key);
                        if (pendingTasks.containsKey(key)) {
                            if (task.loading) {
                                // Waits until the prefetch thread has finished this task.
                                while (task.loading) {
                                    // wait releases the lock; the prefetch thread clears loading
                                    // and calls notifyAll when done. stop and forceInterrupt also
                                    // notify, but the loop waits again while loading is still set.
                                    pendingTasks.wait();
                                }
                                downloadWasCancelled = false;
                            } else {
                                pendingTasks.remove(key);
                                downloadWasCancelled = true;
                            }
                        } else {
                            downloadWasCancelled = true;
                        }
                    }
                    if (downloadWasCancelled) {
                        (new ImageRequest(request.loader, request.url, request.type)).execute();
                    }
                    bitmap = request.loader.loadBitmap(request.url, request.type,
                            request.viewRef.get().getWidth(), request.viewRef.get().getHeight());
                } catch (InterruptedException e) {
                    Logger.info("Interrupted");
                    // Restores the interrupt flag that wait cleared, so it is not lost to the rest
                    // of the thread.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    Logger.error("Download image failed.", e);
                    // While the activity is alive a failure ends here; otherwise control falls
                    // through with a null bitmap to the callback check below.
                    if (request.activityRef != null && request.activityRef.get() != null) {
                        return;
                    }
                }
            } else {
                // Cache path: on a miss the request moves to the download stack and the method
                // returns, so nothing is shown until the download thread has handled it.
                bitmap = request.loader.loadBitmap(request.url, request.type,
                        request.viewRef.get().getWidth(), request.viewRef.get().getHeight());
                if (bitmap == null) {
                    synchronized (downloadQueue) {
                        downloadQueue.push(request);
                        downloadQueue.notifyAll();
                        Thread.State state = downloadThread.getState();
                        // Threads start lazily on first use; a Java Thread that has ended cannot
                        // be started again, so a terminated one is replaced by a new instance with
                        // the same priority.
                        if (state == Thread.State.NEW) {
                            downloadThread.start();
                        } else if (state == Thread.State.TERMINATED) {
                            downloadThread = new NetworkLoadThread();
                            downloadThread.setPriority(3);
                            downloadThread.start();
                        }
                        return;
                    }
                }
            }

            // With a callback and no live activity, only findCachedPath is called and nothing is
            // shown. doDisplay always leaves callback null, so its requests take the second
            // branch.
            if (request.callback != null && (request.activityRef == null ||
                    (request.activityRef != null && request.activityRef.get() == null))) {
                request.loader.findCachedPath(request.url, request.type);
            } else if (request.viewRef != null && request.getView() != null &&
                    request.activityRef != null && request.activityRef.get() != null &&
                    !ImageLoader.isStale(request)) {
                if (bitmap != null) {
                    // ImageDisplayRunnable checks staleness again on the UI thread, since the view
                    // may be rebound before it runs.
                    request.activityRef.get().runOnUiThread(new ImageDisplayRunnable(request, bitmap));
                }
            }
        }
    }

    private static final class CacheLoadThread extends LoaderThread {
        @Override
        public final void run() {
            try {
                // Waits while the stack is empty, otherwise pops one request and loads it outside
                // the lock so producers are not blocked during decoding. An exception out of the
                // loop ends the thread, and the next doDisplay replaces it.
                while (true) {
                    LoadRequest request = null;
                    synchronized (memoryQueue) {
                        if (memoryQueue.size() == 0) {
                            memoryQueue.wait();
                        } else {
                            request = memoryQueue.pop();
                        }
                    }
                    if (request != null) {
                        loadImage(request, false);
                    }
                }
            } catch (Exception ex) {
                Logger.error("Something wrong with ImageLoader loader thread. ", ex);
            }
        }
    }

    private static final class NetworkLoadThread extends LoaderThread {
        @Override
        public final void run() {
            try {
                // Same loop as the cache thread, over the download stack with the network enabled;
                // an ended thread is replaced on the next cache miss.
                while (true) {
                    LoadRequest request = null;
                    synchronized (downloadQueue) {
                        if (downloadQueue.size() == 0) {
                            downloadQueue.wait();
                        } else {
                            request = downloadQueue.pop();
                        }
                    }
                    if (request != null) {
                        loadImage(request, true);
                    }
                }
            } catch (Exception ex) {
                Logger.error("Something wrong with ImageLoader down thread. ", ex);
            }
        }
    }

    /**
     * Blocks further submits, wakes every thread waiting on pendingTasks and marks the prefetch
     * thread stopped, so it leaves its loop after the current pass; a later submit starts a new
     * one.
     */
    public static final void stop() {
        enabled = false;
        synchronized (pendingTasks) {
            pendingTasks.notifyAll();
        }
        if (pendingDownloadThread.isAlive()) {
            pendingDownloadThread.interrupt();
        }
    }

    /**
     * Turns submissions on, since submit ignores everything while the flag is off, and wakes every
     * thread waiting on pendingTasks.
     */
    public static final void forceInterrupt() {
        enabled = true;
        synchronized (pendingTasks) {
            pendingTasks.notifyAll();
        }
    }

    static final class DownloadThread extends InterruptibleThread {
        static final class DownloadTask {
            public String url;
            public ImageSize type;
            public ImageCache loader;
            public boolean loading;

            /**
             * The url followed by the size's string form, so one url in two sizes gives two keys
             * and two separate tasks.
             */
            public static String buildKey(String url, ImageSize type) {
                return url + type.toString();
            }
        }

        /**
         * Set by interrupt and never cleared, so a stopped instance ends for good; submit creates
         * a new one once it has terminated.
         */
        private boolean stopped;

        DownloadThread() {
            super();
            stopped = false;
        }

        @Override
        public final void run() {
            try {
                while (true) {
                    DownloadTask task = null;
                    synchronized (pendingTasks) {
                        // After a wake-up with no task, the loop checks stopped before waiting
                        // again.
                        if (pendingTasks.size() == 0) {
                            pendingTasks.wait();
                        } else {
                            task = pendingTasks.nextTask();
                        }
                    }
                    if (task != null) {
                        synchronized (pendingTasks) {
                            // Set under the lock so a download thread in loadImage sees the task
                            // in progress and waits instead of fetching the same file.
                            task.loading = true;
                        }
                        try {
                            (new ImageRequest(task.loader, task.url, task.type)).execute();
                        } catch (Exception ex) {
                            Logger.error("Download image failed.", ex);
                        }
                        // The flag is cleared and the task removed before notifyAll, so woken
                        // waiters leave their wait loop and go on to decode.
                        synchronized (pendingTasks) {
                            task.loading = false;
                            pendingTasks.remove(DownloadTask.buildKey(task.url, task.type));
                            pendingTasks.notifyAll();
                        }
                    }
                    if (stopped) {
                        break;
                    }
                }
            } catch (InterruptedException ex) {
                Logger.error("Stop bg downloading");
            } catch (Exception ex) {
                Logger.error("Something wrong with ImageLoader down thread. ", ex);
            }
        }

        @Override
        public final void interrupt() {
            stopped = true;
        }
    }

    /**
     * Queues a prefetch for the background thread. Nothing is queued while disabled, for a null
     * url or one of two characters or fewer, or when the loader already has a cached path.
     */
    public static final void submit(ImageCache loader, String url, ImageSize type) {
        if (!enabled) {
            return;
        }
        if (url == null || url.length() <= 2) {
            return;
        }
        if (loader.findCachedPath(url, type) != null) {
            return;
        }
        synchronized (pendingTasks) {
            DownloadThread.DownloadTask task = new DownloadThread.DownloadTask();
            task.url = url;
            task.type = type;
            task.loader = loader;
            pendingTasks.addTask(task);
            // Wakes the prefetch thread if it is waiting on an empty map.
            pendingTasks.notifyAll();
            Thread.State state = pendingDownloadThread.getState();
            if (state == Thread.State.NEW) {
                pendingDownloadThread.start();
            } else if (state == Thread.State.TERMINATED) {
                pendingDownloadThread = new DownloadThread();
                pendingDownloadThread.setPriority(2);
                pendingDownloadThread.start();
            }
        }
    }

    /**
     * Tagging first makes any pending request for this view stale, so a late bitmap will not
     * overwrite the placeholder. -1 clears the image, -2 leaves it as it is, and any other value
     * is used as a resource id.
     */
    public static final void setPlaceholder(ImageView imageView, int placeholderId) {
        tagView(imageView);
        if (placeholderId == -1) {
            imageView.setImageBitmap(null);
        } else if (placeholderId != -2) {
            imageView.setImageResource(placeholderId);
        }
    }

    public static final void displayAvatar(ImageView imageView, Activity activity, String path, int gender) {
        int defId = -1;
        // Any gender other than 0, 1 or 2 falls back to the general default icon.
        switch (gender) {
            case 0:
                defId = R.drawable.user_icon_default_none;
                break;
            case 1:
                defId = R.drawable.user_icon_default_female;
                break;
            case 2:
                defId = R.drawable.user_icon_default_male;
                break;
            default:
                defId = R.drawable.user_icon_default;
                break;
        }
        if (path != null && path.length() > 0) {
            displayWithPlaceholder(ImageFileCache.getInstance(), path, ImageRequest.ImageSize.THUMBNAIL, imageView, activity, defId);
        } else {
            setPlaceholder(imageView, defId);
        }
    }

    public static final void displayThumbnail(ImageView imageView, Activity activity, String path) {
        if (path != null && path.length() > 0) {
            displayWithPlaceholder(ImageFileCache.getInstance(), path, ImageRequest.ImageSize.THUMBNAIL, imageView, activity, R.color.light_gray);
        } else {
            setPlaceholder(imageView, R.color.light_gray);
        }
    }

    public static final void displayUserAvatar(ImageView imageView, Activity activity, User user) {
        if (user != null) {
            displayAvatar(imageView, activity, user.icon, user.gender);
        } else {
            displayAvatar(imageView, activity, null, 0);
        }
    }

    public static final void displayProfileDefault(ImageView imageView, Activity activity, String path) {
        if (path != null && path.length() > 0) {
            displayWithPlaceholder(ImageFileCache.getInstance(), path, ImageRequest.ImageSize.THUMBNAIL, imageView, activity, R.drawable.ic_profile_user_default);
        } else {
            setPlaceholder(imageView, R.drawable.ic_profile_user_default);
        }
    }

    public static final void displayMedal(ImageView imageView, Activity activity, Medal medal, boolean mask) {
        String icon = medal.icon != null ? new String(medal.icon) : null;
        // A masked medal with count 0 loads the icon's gray key and dims the view to 60; a cache
        // hit in doDisplay, or ImageDisplayRunnable after a load, then sets alpha 80 for that gray
        // key.
        if (mask && medal.count == 0) {
            icon = icon != null ? ImageCache.toGrayKey(icon) : null;
            imageView.setAlpha(60);
        }
        if (icon != null && icon.length() > 0) {
            displayWithPlaceholder(ImageFileCache.getInstance(), icon, ImageRequest.ImageSize.MEDIUM, imageView, activity, R.drawable.profile_honor_medal_default);
        } else {
            setPlaceholder(imageView, R.drawable.profile_honor_medal_default);
        }
    }

    /**
     * Applies the same placeholder codes as setPlaceholder but without tagging, since doDisplay
     * has already tagged the view; it is posted to the UI thread.
     */
    private static final class ImageSetRunnable implements Runnable {

        private ImageView imageView;
        private int placeholderId;

        public ImageSetRunnable(ImageView imageView, int placeholderId) {
            this.imageView = imageView;
            this.placeholderId = placeholderId;
        }

        @Override
        public void run() {
            if (placeholderId == -1) {
                imageView.setImageBitmap(null);
            } else if (placeholderId != -2) {
                imageView.setImageResource(placeholderId);
            }
        }

    }

    public static final void displayWithPlaceholder(ImageCache loader, String url, ImageSize type,
            ImageView imageView, Activity activity, int placeholderId) {
        doDisplay(loader, url, type, imageView, activity, placeholderId);
    }

    public static void displayImage(ImageCache loader, String url, ImageSize type,
            ImageView imageView, Activity activity) {
        // -1 as placeholder leaves the view empty while the image is missing or loading.
        doDisplay(loader, url, type, imageView, activity, -1);
    }

    /**
     * Decodes on the calling thread without any queue; a null or empty url gives null.
     */
    public static Bitmap getBitmap(ImageCache loader, String url, ImageSize type) {
        Bitmap bitmap = null;
        if (url != null && url.length() > 0) {
            bitmap = loader.decodeScaledBitmap(url, type);
        }
        return bitmap;
    }

    /**
     * A cache hit is set at once on the calling thread, with a fresh tag so older pending requests
     * for the view become stale. A miss builds a request carrying the view's new tag, posts the
     * placeholder through the activity and queues the request for the cache thread.
     */
    private static final void doDisplay(ImageCache loader, String url, ImageSize type,
            ImageView imageView, Activity activity, int placeholderId) {
        if (url == null || url.length() <= 0) {
            setPlaceholder(imageView, placeholderId);
            return;
        }

        Bitmap bitmap = loader.getCachedBitmap(url, type);
        if (bitmap != null && imageView != null) {
            tagView(imageView);
            imageView.setImageBitmap(bitmap);
            if (ImageCache.isGrayKey(url)) {
                imageView.setAlpha(80);
            } else {
                imageView.setAlpha(255);
            }
        } else {
            synchronized (memoryQueue) {
                LoaderThread.LoadRequest request = new LoaderThread.LoadRequest();
                request.url = url;
                request.type = type;
                request.viewRef = new WeakReference<ImageView>(imageView);
                request.activityRef = new WeakReference<Activity>(activity);
                request.callback = null;
                request.loader = loader;
                // With a null view the request keeps a null tag, and loadImage drops it because
                // its view reference is empty.
                if (imageView != null) {
                    // 设置占位:
                    request.tag = tagView(imageView);
                    // Without an activity no placeholder is shown, and the bitmap is later decoded
                    // but never posted, as there is no activity to post on.
                    if (activity != null) {
                        activity.runOnUiThread(new ImageSetRunnable(imageView, placeholderId));
                    }
                }
                memoryQueue.push(request);
                memoryQueue.notifyAll();

                Thread.State state = memoryThread.getState();
                if (state == Thread.State.NEW) {
                    memoryThread.start();
                } else if (state == Thread.State.TERMINATED) {
                    memoryThread = new CacheLoadThread();
                    memoryThread.setPriority(4);
                    memoryThread.start();
                }
            }
        }
    }

    private static final Long nextTag() {
        // Locked so concurrent callers always receive distinct, increasing tags.
        synchronized (tagLock) {
            tagCounter++;
            return tagCounter;
        }
    }

    /**
     * A request is stale when its view now holds a greater tag: a view tagged 5 for request A and
     * then 7 for request B makes A stale, as 7 > 5. No view, or a view with no tag, counts as not
     * stale.
     */
    static final boolean isStale(LoaderThread.LoadRequest request) {
        if (request == null || request.getView() == null) {
            return false;
        }
        Long tag = (Long) request.getView().getTag();
        if (tag != null && tag > request.tag) {
            return true;
        }
        return false;
    }

    private static final long tagView(ImageView imageView) {
        Long tag = nextTag();
        imageView.setTag(tag);
        return tag;
    }

    /**
     * Drops queued requests from both stacks and interrupts both loader threads, ignoring any
     * exception; pending prefetch tasks are left as they are.
     */
    public static void clearCache() {
        downloadQueue.clear();
        memoryQueue.clear();
        try {
            downloadThread.interrupt();
            memoryThread.interrupt();
        } catch (Exception ex) {
        }
    }
}

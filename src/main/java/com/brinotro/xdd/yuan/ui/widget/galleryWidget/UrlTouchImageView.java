/*
 * The page keeps its url, the handle of the load in flight and an imageReady flag, which setUrl,
 * the load callback and the attach and detach hooks all read and change. setUrl shows a bitmap
 * from ImageCache at once when one is held under the url. Otherwise it shows the spinner and runs
 * a LoadImageTask through TaskRunner. The callback stores a good bitmap in ImageCache and shows it
 * through showBitmap. Detaching interrupts the load, and attaching again restarts it while nothing
 * has been shown yet.
 */
package com.brinotro.xdd.yuan.ui.widget.galleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * One gallery page: a TouchImageView for the image at a url (or a local file path), with a
 * spinner while it downloads and decodes in the background. A failed load shows a message instead.
 */
public class UrlTouchImageView extends RelativeLayout {

    protected TouchImageView imageView;
    private ProgressBar progressBar;
    private TextView errorView;
    private String url;
    /**
     * Null when no load is known to be running; onAttachedToWindow reads null as its cue that a
     * load may be restarted.
     */
    private TaskRunner.TaskHandle loadTask;
    /**
     * Set only by showBitmap and cleared by setUrl, so it is true only while the current url's
     * bitmap is on screen.
     */
    private boolean imageReady;

    /**
     * Downloads the medium-size image into the image file cache when it is not there yet, then
     * decodes it scaled to the screen. A local path is decoded as it is.
     */
    private final class LoadImageTask extends BackgroundTask {
        private final String key;
        private final int width;
        private final int height;
        private ImageRequest request;
        Bitmap bitmap;

        /**
         * The decode size is fixed from the metrics given here, for example 1080 by 1920 on such a
         * screen.
         */
        LoadImageTask(String key, DisplayMetrics dm) {
            this.key = key;
            this.width = dm.widthPixels;
            this.height = dm.heightPixels;
        }

        @Override
        public void execute() throws Exception {
            ImageFileCache cache = ImageFileCache.getInstance();
            // A web url is fetched only when the cache has no MEDIUM copy, so a second visit to
            // the same url skips the download.
            if ((key.contains("http://") || key.contains("https://"))
                    && cache.findCachedPath(key, ImageSize.MEDIUM) == null) {
                // Kept in a field so that close() can close a download that is still open.
                request = new ImageRequest(cache, key, ImageSize.MEDIUM);
                request.execute();
            }
            // Placed between the download and the decode, so a load stopped during the download
            // does not go on to decode.
            checkCancelled();
            bitmap = cache.loadBitmap(key, ImageSize.MEDIUM, width, height);
        }

        @Override
        public void close() {
            super.close();
            if (request != null && !request.isClosed()) {
                request.close();
            }
        }
    }

    private final class LoadImageCallback implements TaskRunner.TaskCallback {
        private final LoadImageTask task;

        LoadImageCallback(LoadImageTask task) {
            this.task = task;
        }

        @Override
        public void onResult(int result, AppException e) {
            loadTask = null;
            // A page recycled for another url ignores the old result.
            if (!task.key.equals(url)) {
                return;
            }
            // A nonzero result or a null bitmap swaps the spinner for the error text; the image
            // stays hidden and imageReady stays false.
            if (result == 0 && task.bitmap != null) {
                // Stored so that a later setUrl with the same url takes the cache path and starts
                // no task.
                ImageCache.getInstance().put(task.key, task.bitmap);
                showBitmap(task.bitmap);
            } else {
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    public UrlTouchImageView(Context context) {
        this(context, null);
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new TouchImageView(context);
        imageView.setVisibility(View.GONE);
        // Added before the spinner and the error text, which are therefore drawn over the image.
        addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams centred = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centred.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, centred);

        errorView = new TextView(context);
        errorView.setText(R.string.photo_viewer_loading_failure);
        errorView.setTextColor(0xFFFFFFFF);
        errorView.setVisibility(View.GONE);
        // A copy of the centred params, so the error text sits in the middle as the spinner does.
        addView(errorView, new RelativeLayout.LayoutParams(centred));
    }

    public final TouchImageView getImageView() {
        return imageView;
    }

    public final void setUrl(String url) {
        this.url = url;
        imageReady = false;
        // Stops the earlier load before this url's load starts.
        if (loadTask != null) {
            loadTask.interrupt();
            loadTask = null;
        }
        // On a hit, no task is started and loadTask stays null.
        Bitmap cached = ImageCache.getInstance().get(url);
        if (cached != null) {
            showBitmap(cached);
            return;
        }
        imageView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        LoadImageTask task = new LoadImageTask(url, getResources().getDisplayMetrics());
        // The handle is kept so that setUrl and onDetachedFromWindow can interrupt this load.
        loadTask = TaskRunner.run(task, new LoadImageCallback(task));
    }

    /** Taps on the image go to callback. */
    public final void setCallback(ImageTouchCallback callback) {
        imageView.setOnClickListener(callback);
    }

    final boolean isImageReady() {
        return imageReady;
    }

    private void showBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        imageReady = true;
    }

    /** A page put back after its load was stopped loads again. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A shown error blocks the restart, so a failed url is not fetched again on each attach. A
        // page detached mid-load, with loadTask cleared and imageReady false, does restart.
        if (url != null && !imageReady && loadTask == null && errorView.getVisibility() != View.VISIBLE) {
            setUrl(url);
        }
    }

    /** A page removed from the pager stops its download. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the handle lets onAttachedToWindow start the load again.
        if (loadTask != null) {
            loadTask.interrupt();
            loadTask = null;
        }
    }
}

/*
 * Shows one photo full screen, given as a local path or an http url. onResume calls loadImage. For
 * a local path or an already cached url, loadImage runs PhotoViewLoadTask with the screen size.
 * For an uncached url it first downloads the image into the file cache with ImageRequest. onPause
 * clears the view and recycles the bitmap, so each resume loads the image again. setupZoomView
 * sizes the zoom view to the screen below the status bar and installs ZoomTouchListener and a
 * click listener. ZoomTouchListener turns drags and two-finger gestures into ZoomImageView drag,
 * zoom and bound-fixing calls.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.BitmapUtil;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.views.ZoomImageView;

public class PhotoViewActivity extends BaseActivity {

    ZoomImageView zoomView;

    ProgressBar progressBar2;

    String photoUrl;

    Bitmap bitmap;

    /**
     * The same size is used for the cache lookup and the download, so a finished download is found
     * on the next lookup.
     */
    ImageRequest.ImageSize imageSize = ImageRequest.ImageSize.ORIGINAL;

    /**
     * Static, so every viewer instance shares one file cache.
     */
    static ImageCache imageCache = ImageFileCache.getInstance();

    /**
     * Set on finger down and cleared once a drag passes the jitter limit or a zoom starts; while
     * still set at finger up, the touch is treated as a tap.
     */
    private boolean touchHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.photoview_activity);

        if (contentViewFailed) {
            return;
        }

        Intent intent = getIntent();

        photoUrl = intent.getStringExtra("com.brinotro.xdd.yuan.String");

        // A null or empty address leaves nothing to show.
        if (photoUrl == null || photoUrl.length() <= 0) {
            finish();
            return;
        }

        zoomView = (ZoomImageView) findViewById(R.id.photo_view);

        progressBar2 = (ProgressBar) findViewById(R.id.photo_view_progressbar);

    }

    void setupZoomView() {
        int statusBarHeight = DisplayUtil.getStatusBarHeight();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The image area's height excludes the status bar, for example a 1920-pixel screen with a
        // 72-pixel bar gives 1848.
        zoomView.setImage(displayMetrics.widthPixels,
                displayMetrics.heightPixels - statusBarHeight, bitmap);
        zoomView.setOnTouchListener(new ZoomTouchListener());
        zoomView.setOnClickListener(new PhotoViewCloseListener(this));
    }

    @Override
    protected void onPause() {
        // Detaching the bitmap before recycling keeps the view from drawing a recycled bitmap.
        zoomView.setImageBitmap(null);
        BitmapUtil.recycleBitmap(bitmap);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadImage();
    }

    final void loadImage() {
        String url = null;

        // Anything not starting with "http" is treated as a local path and decoded directly, with
        // no cache.
        boolean isTemp = !photoUrl.startsWith("http");

        if (isTemp) {
            url = photoUrl;
        } else {
            // A null path means the image is not in the file cache yet.
            url = imageCache.findCachedPath(photoUrl, imageSize);
            if (url == null) {
                // not cached yet: download it, then load again
                ImageRequest imageRequest = new ImageRequest(ImageFileCache.getInstance(),
                        photoUrl, imageSize, null);
                // On success the cache lookup runs again; the progress bar stays shown until
                // decoding ends. A failure closes the viewer.
                TaskRunner.TaskHandle imageTask = TaskRunner.run(imageRequest,
                        new PhotoViewDeleteResultCallback(this));
                addTask(imageTask);

                progressBar2.setVisibility(View.VISIBLE);
                // Decoding waits for the download callback, so nothing is decoded here.
                return;
            }
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;

        // The full screen size is passed, not the reduced height used in setupZoomView.
        TaskRunner.run(new PhotoViewLoadTask(this, url, width, height), new PhotoViewResultCallback(this));

        progressBar2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the zoom-exit animation each time the viewer closes, whether by back, click or
        // failure.
        overridePendingTransition(0, R.anim.anim_photoview_zoom_exit);
    }

    public final class ZoomTouchListener implements View.OnTouchListener {

        private final int modeNone = 0;

        private final int modeDrag = 1;

        private final int modeZoom = 2;

        int mode = modeNone;

        int downX = 0;

        int downY = 0;

        /**
         * Counts finger-ups; it resets after a drag ends or on the second up of a zoom.
         */
        private int tapCount = 0;

        public ZoomTouchListener() {
            tapCount = 0;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mode = modeDrag;
                    downX = ((int) event.getX());
                    downY = ((int) event.getY());
                    zoomView.beginDrag(event);
                    touchHandled = true;
                    break;

                case MotionEvent.ACTION_POINTER_2_DOWN:
                    mode = modeZoom;
                    touchHandled = false;
                    zoomView.beginZoom(event);
                    break;

                case MotionEvent.ACTION_UP:
                    tapCount++;
                    downX = 0;
                    downY = 0;

                    // A tap that never moved returns false, which lets the view's own touch
                    // handling run and deliver the click to the close listener.
                    if (touchHandled) {
                        touchHandled = false;
                        return false;
                    }

                    // In zoom mode the first finger lifted only fixes bounds and keeps zooming;
                    // the second up fixes bounds and resets the mode, so tapCount goes 1 and then
                    // 2.
                    if (mode == modeZoom) {
                        if (tapCount > 1) {
                            zoomView.fixBounds(mode);
                            tapCount = 0;
                            mode = modeNone;
                            break;
                        }
                    } else if (mode == modeDrag) {
                        // A finished drag starts the count over.
                        tapCount = 0;
                    }

                    zoomView.fixBounds(mode);

                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (mode == modeDrag) {
                        int x = ((int) event.getX());
                        int y = ((int) event.getY());

                        // ignore small finger jitter
                        if (Math.abs(x - downX) < 6 && Math.abs(y - downY) < 6) {
                            break;
                        }

                        zoomView.cancelLongPress();
                        zoomView.drag(event);
                        touchHandled = false;
                    } else if (mode == modeZoom) {
                        zoomView.cancelLongPress();
                        zoomView.zoom(event);
                        touchHandled = false;
                    }

                    break;

                default:
                    break;
            }
            // Reports the event as consumed unless a tap is still pending.
            return !touchHandled;
        }

    }
}

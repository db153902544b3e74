package com.brinotro.xdd.yuan.ui.widget.galleryWidget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image of a gallery page. At normal scale the image fits the view, centred. Pinching
 * zooms up to MAX_ZOOM times, a double tap toggles between normal and DOUBLE_TAP_ZOOM, one finger
 * pans a zoomed image, and a single tap performs a click. atLeftEdge and atRightEdge tell
 * GalleryViewPager whether a swipe should page instead of pan.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix imageMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    /** Zoom relative to the fitted image; 1 is normal scale. */
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    private int activePointers;

    boolean atLeftEdge = true;
    boolean atRightEdge = true;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private final class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            performClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            zoomTo(isAtNormalScale() ? DOUBLE_TAP_ZOOM : 1f, e.getX(), e.getY());
            return true;
        }
    }

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new TapListener());
    }

    public final boolean isAtNormalScale() {
        return zoom <= 1.001f;
    }

    /** Back to normal scale, fitted and centred. */
    public final void reset() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        imageMatrix.reset();
        zoom = 1f;
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // Fit inside the view, e.g. 2000x1000 in 1000x1600 gives 0.5 and a 500 px tall image
            // 550 px from the top.
            float fit = Math.min(viewWidth / dw, viewHeight / dh);
            imageMatrix.setScale(fit, fit);
            imageMatrix.postTranslate((viewWidth - dw * fit) / 2f, (viewHeight - dh * fit) / 2f);
        }
        setImageMatrix(imageMatrix);
        updateEdges();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set an image before this class's fields exist.
        if (scaleDetector != null) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        float factor = newZoom / zoom;
        zoom = newZoom;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    /**
     * Centres an image smaller than the view on that axis; otherwise leaves no gap at either side.
     */
    private void fixTranslation() {
        if (!mapImageRect()) {
            return;
        }
        float dx = 0;
        float dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (imageRect.width() <= viewWidth) {
            dx = (viewWidth - imageRect.width()) / 2f - imageRect.left;
        } else if (imageRect.left > 0) {
            dx = -imageRect.left;
        } else if (imageRect.right < viewWidth) {
            dx = viewWidth - imageRect.right;
        }
        if (imageRect.height() <= viewHeight) {
            dy = (viewHeight - imageRect.height()) / 2f - imageRect.top;
        } else if (imageRect.top > 0) {
            dy = -imageRect.top;
        } else if (imageRect.bottom < viewHeight) {
            dy = viewHeight - imageRect.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
        updateEdges();
    }

    /** The image's bounds on screen under the current matrix; false without an image. */
    private boolean mapImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return false;
        }
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(imageRect);
        return true;
    }

    /** An edge counts when the image reaches no further than the view's side, within a pixel. */
    private void updateEdges() {
        if (!mapImageRect()) {
            atLeftEdge = true;
            atRightEdge = true;
            return;
        }
        atLeftEdge = imageRect.left >= -1f;
        atRightEdge = imageRect.right <= getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int pointers = event.getPointerCount();
        // The pan restarts whenever the number of fingers changes, so the image does not jump.
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointers;
        y /= pointers;
        if (pointers != activePointers) {
            lastX = x;
            lastY = y;
            activePointers = pointers;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!isAtNormalScale() && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(x - lastX, y - lastY);
                    fixTranslation();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointers = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger still counts in this event; the next one restarts the pan.
                activePointers = 0;
                break;
            default:
                break;
        }
        return true;
    }
}

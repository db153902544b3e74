/*
 * Shows a bitmap through an image matrix and lets callers pan and pinch-zoom it. setImage fits the
 * bitmap to the view width without enlarging it and keeps that as the fit matrix. Gestures come
 * from outside: beginDrag or beginZoom snapshots the matrix, each drag or zoom call rebuilds the
 * transform from that snapshot, and fixBounds pulls the image back to the edges or restores the
 * fit matrix. Matrix changes and draws recompute the on-screen bounds these steps decide from.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    private int viewWidth;
    private int viewHeight;
    /**
     * Screen edges of the displayed image, in view pixels, refreshed by updateBounds.
     */
    private final class ImageBounds {
        private float left;
        private float top;
        private float right;
        private float bottom;
    }

    float previousScale = 0;
    float minScale = 0, scale = 0, scaledWidth = 0, scaledHeight = 0;
    /**
     * left limit to while feature should zoom in and image return to origin
     * size
     * 
     */
    float leftLimit = 0, rightLimit = 0, topLimit = 0, bottomLimit = 0;
    float pinchThreshold = 50;
    /** start distance of 2 fingers */
    float startDistance = 0;
    /** start position of 1 finger */
    PointF startPoint = new PointF();
    Bitmap bitmap = null;
    /**
     * imageMatrix is the live transform and fitMatrix the fit-to-width one used for resets; all
     * three matrices are created only in setImage, so it must run before any gesture method.
     */
    Matrix imageMatrix, fitMatrix;
    /**
     * Snapshot taken at the start of a gesture; drag and zoom restart from it on every move, so
     * movement is measured from the gesture start.
     */
    Matrix savedMatrix;
    /** constraint matrix values, represent for 3*3 matrix */
    float[] matrixValues = new float[9];
    /**
     * Bitmap size after setImage; updateBounds then replaces it with the displayed, scaled size.
     */
    private float imageWidth, imageHeight;
    ImageBounds bounds = new ImageBounds();

    /**
     * zoom action description, "small" represent for zoom out,
     * "enlarge" represent for zoom in
     * 
     */
    String zoomState = null;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * set image to andriod screen, zoom it to fit screen width in first time
     */
    public final void setImage(int width, int height, Bitmap bitmap) {
        // A null bitmap leaves the current image and matrices untouched.
        if (bitmap != null) {
            scale = 0;
            this.bitmap = bitmap;
            super.setImageBitmap(this.bitmap);
            viewWidth = width;
            viewHeight = height;
            previousScale = scale;
            imageWidth = this.bitmap.getWidth();
            imageHeight = this.bitmap.getHeight();
            // Example: view 480 wide, bitmap 960 wide gives 0.5; a 320-wide bitmap gives 1.5,
            // which is capped to 1.
            float xScale = ((float) viewWidth / imageWidth);
            // caculate initial minimize scale, if width of screen is fit for
            // image width, do not zoom in initially
            minScale = xScale > 1 ? 1 : xScale;
            scale = minScale;
            previousScale = scale;
            imageMatrix = new Matrix();
            fitMatrix = new Matrix();
            savedMatrix = new Matrix();
            // Integer division, so an odd view size rounds the centre down.
            float scaleX = viewWidth / 2;
            float scaleY = viewHeight / 2;
            scaledWidth = imageWidth * scale;
            scaledHeight = imageHeight * scale;
            // Translating centres the unscaled bitmap and scaling about the view centre keeps it
            // centred; a taller result is pinned to the top by using 0 for y in both steps.
            if (scaledHeight < viewHeight) {
                imageMatrix.postTranslate((viewWidth - imageWidth) / 2,
                        (viewHeight - imageHeight) / 2);
                imageMatrix.postScale(scale, scale, scaleX, scaleY);

            } else {
                imageMatrix.postTranslate((viewWidth - imageWidth) / 2, 0);
                imageMatrix.postScale(scale, scale, scaleX, 0);

            }
            fitMatrix.set(imageMatrix);
            savedMatrix.set(imageMatrix);

            this.setImageMatrix(imageMatrix);
        }
    }

    public final float beginZoom(MotionEvent event) {
        startDistance = spacing(event);
        // A single pointer gives 0, so the snapshot is skipped and the caller can check the
        // returned distance.
        if (startDistance > 10f) {
            // memento transformation Matrix information when user use two
            // fingers to zoom
            savedMatrix.set(imageMatrix);
        }
        return startDistance;
    }

    private static float spacing(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        float spacing;
        if (pointerCount == 1) {
            spacing = 0;
        } else {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            spacing = FloatMath.sqrt(x * x + y * y);
        }
        return spacing;
    }

    private void updateBounds() {
        if (bitmap != null) {
            Drawable drawable = this.getDrawable();
            Rect rect = drawable.getBounds();
            // Both sizes use MSCALE_X, which matches the equal x and y factors every postScale
            // here applies.
            this.getImageMatrix().getValues(matrixValues);
            imageWidth = rect.width() * matrixValues[Matrix.MSCALE_X];
            imageHeight = rect.height() * matrixValues[Matrix.MSCALE_X];
            bounds.left = matrixValues[Matrix.MTRANS_X];
            bounds.top = matrixValues[Matrix.MTRANS_Y];
            bounds.right = bounds.left + imageWidth;
            bounds.bottom = bounds.top + imageHeight;
        }
    }

    public final void beginDrag(MotionEvent event) {
        // drag measures from startPoint and rebuilds from savedMatrix, so this call must start
        // each drag.
        savedMatrix.set(imageMatrix);
        startPoint.set(event.getX(), event.getY());
    }

    private void applyMatrix() {
        setImageMatrix(imageMatrix);
        updateBounds();
    }

    /** zoom image according to distance between two fingers */
    public final void zoom(MotionEvent event) {
        float distance = spacing(event);
        if (distance > 10f) {
            imageMatrix.set(savedMatrix);
            // Example: 200 px at beginZoom and 300 px now give 1.5 about the view centre; applied
            // to the snapshot, scale does not compound across moves. Fingers 10 px or closer leave
            // the matrix as is.
            scale = distance / startDistance;
            if (scale < 1) {
                zoomState = "small";
                imageMatrix.postScale(scale, scale, viewWidth / 2,
                        viewHeight / 2);
            } else {
                zoomState = "enlarge";
                imageMatrix.postScale(scale, scale, viewWidth / 2,
                        viewHeight / 2);
            }

        }
        applyMatrix();

    }

    /**
     * drag image in four direction
     * 
     */
    public final void drag(MotionEvent event) {
        imageMatrix.set(savedMatrix);
        // Movement is applied only on axes where the previous bounds overflow the view; a left
        // edge between -1 and 0 doesn't count as overflow, and an image inside the view stays put.
        if ((bounds.left <= -1 || bounds.right > viewWidth)
                && (bounds.top < 0 || bounds.bottom > viewHeight)) {

            imageMatrix.postTranslate(event.getX() - startPoint.x,
                    event.getY() - startPoint.y);
        }
        // only vertical direction move
        else if (bounds.top < 0 || bounds.bottom > viewHeight) {

            imageMatrix.postTranslate(0, event.getY() - startPoint.y);

        } else if ((bounds.left <= -1 || bounds.right > viewWidth)) {

            imageMatrix.postTranslate(event.getX() - startPoint.x, 0);
        }

        applyMatrix();
    }

    /** image if out of bounds of ImageView component,change to the board */
    public final void fixBounds(int action) {

        // Gap on the left with overflow on the right: a wider-than-view image moves so its left
        // edge is at 0, e.g. left 40 shifts by -40; a narrower one resets to the fit matrix. The
        // right, top and bottom checks mirror this.
        if (bounds.left > 0 && bounds.right > viewWidth) {
            if (imageWidth > viewWidth) {
                imageMatrix.postTranslate(0 - bounds.left, 0);
            } else {
                imageMatrix.set(fitMatrix);
            }
        }
        if (bounds.right < viewWidth && bounds.left < 0) {
            if (imageWidth > viewWidth) {
                imageMatrix.postTranslate(viewWidth - bounds.right, 0);
            } else {
                imageMatrix.set(fitMatrix);
            }

        }
        if (bounds.top > 0 && bounds.bottom > viewHeight) {
            if (imageHeight > viewHeight)
                imageMatrix.postTranslate(0, 0 - bounds.top);
            else
                imageMatrix.set(fitMatrix);
        }
        if (bounds.bottom < viewHeight && bounds.top < 0) {
            if (imageHeight > viewHeight) {
                imageMatrix.postTranslate(0, viewHeight - bounds.bottom);
            } else {
                imageMatrix.set(fitMatrix);
            }
        }

        // Move the image
        if (action == MotionEvent.ACTION_MOVE) {
            // Bounds are refreshed first so the checks below see this corrected position.
            applyMatrix();
            // Smaller than the fitted size on both axes resets to the fit matrix.
            if (imageWidth < scaledWidth && imageHeight < scaledHeight) {
                imageMatrix.set(fitMatrix);
            }
            // After a zoom-out, reaching a limit on each axis also restores the fit matrix.
            if ((bounds.left >= leftLimit || bounds.right <= rightLimit)
                    && (bounds.top >= topLimit || bounds.bottom <= bottomLimit)
                    && "small".equals(zoomState)) {
                imageMatrix.set(fitMatrix);
            }
        }

        applyMatrix();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshing after each draw keeps bounds in step with the matrix actually shown.
        updateBounds();
    }
}

/*
 * Draws over the preview on the UI thread and redraws itself every 80 ms while scanning. The
 * decode thread adds candidate points under the view's lock. Each onDraw swaps the point lists, so
 * a point shows large on one pass, small and faded on the next, then goes. Once result points are
 * set, the laser and candidates stop and the drawing holds until drawViewfinder clears them.
 * Points arrive in preview frame coordinates and are mapped onto the view through the camera
 * manager's preview size and display orientation.
 */
package com.brinotro.xdddev.krcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brinotro.xdddev.krcode.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Laid over the camera preview: darkens all but a square frame in the middle, where the user holds
 * the code, and draws a laser line across it while scanning. Points the reader finds show as dots,
 * and the points of a decoded code stay drawn until drawViewfinder starts over.
 */
public final class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int LASER_COLOR = 0xFFFF3B30;
    private static final int POSSIBLE_POINT_COLOR = 0xC0FFBD21;
    private static final int RESULT_POINT_COLOR = 0xFF4CD964;
    /**
     * The laser's alpha moves one entry per redraw, up to full and back down, so one pulse takes
     * eight draws (640 ms at 80 ms each).
     */
    private static final int[] LASER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
    private static final long ANIMATION_DELAY_MS = 80L;
    /**
     * Points kept between two draws; the oldest goes first, so a 21st point removes the first.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    /**
     * Widths and radii are in dp times this; at density 2 the frame's stroke is 4 px.
     */
    private final float density;
    private CameraManager cameraManager;
    private List<ResultPoint> possiblePoints = new ArrayList<ResultPoint>();
    private List<ResultPoint> lastPossiblePoints = new ArrayList<ResultPoint>();
    private ResultPoint[] resultPoints;
    private int laserIndex;
    /**
     * Set by release() to stop drawing; setCameraManager clears it.
     */
    private boolean released;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        released = false;
    }

    /** Starts scanning over: the points of the last code go. */
    public void drawViewfinder() {
        synchronized (this) {
            resultPoints = null;
        }
        // invalidate() has to be called on the UI thread; drawResultPoints uses postInvalidate(),
        // which works from any thread.
        invalidate();
    }

    /** Draws the points of a decoded code, in preview frame coordinates. */
    public void drawResultPoints(ResultPoint[] points) {
        synchronized (this) {
            resultPoints = points;
        }
        postInvalidate();
    }

    /** Called from the decode thread with a point the reader found. */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            possiblePoints.add(point);
            if (possiblePoints.size() > MAX_POINTS) {
                possiblePoints.remove(0);
            }
        }
    }

    /** Stops drawing; the view's screen is going away. */
    public void release() {
        released = true;
        cameraManager = null;
        synchronized (this) {
            possiblePoints.clear();
            lastPossiblePoints.clear();
            resultPoints = null;
        }
    }

    /** The square the code goes in: five eighths of the shorter side, centred. */
    private Rect framingRect() {
        int width = getWidth();
        int height = getHeight();
        // For a 1080 × 1920 view: side 675, left 202, top 622.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (released || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Rect f = framingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands that meet without overlap: above the frame, left of it, right of it and below
        // it, so the mask is never laid twice.
        canvas.drawRect(0, 0, width, f.top, paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, width, f.bottom, paint);
        canvas.drawRect(0, f.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(f, paint);
        paint.setStyle(Paint.Style.FILL);

        ResultPoint[] found;
        List<ResultPoint> current;
        List<ResultPoint> last;
        // This pass draws current; current becomes last for the next pass; points arriving
        // meanwhile go to a new list; the old last is dropped.
        synchronized (this) {
            found = resultPoints;
            current = possiblePoints;
            last = lastPossiblePoints;
            possiblePoints = new ArrayList<ResultPoint>();
            lastPossiblePoints = current;
        }
        if (found != null) {
            paint.setColor(RESULT_POINT_COLOR);
            for (ResultPoint point : found) {
                drawPoint(canvas, point, 5 * density);
            }
            // No redraw is scheduled here, so the picture holds until drawViewfinder() invalidates
            // again.
            return;
        }

        paint.setColor(LASER_COLOR);
        // setColor set the colour's own alpha; this overrides it for the pulse.
        paint.setAlpha(LASER_ALPHA[laserIndex]);
        laserIndex = (laserIndex + 1) % LASER_ALPHA.length;
        int middle = f.centerY();
        // A bar 2 dp thick across the frame's vertical middle, inset 2 dp from each side.
        canvas.drawRect(f.left + 2 * density, middle - density, f.right - 2 * density, middle + density, paint);

        paint.setColor(POSSIBLE_POINT_COLOR);
        for (ResultPoint point : current) {
            drawPoint(canvas, point, 4 * density);
        }
        // The colour's top byte shifted one bit further: 0xC0 >>> 1 is 96, half its alpha of 192.
        paint.setAlpha(POSSIBLE_POINT_COLOR >>> 25);
        for (ResultPoint point : last) {
            drawPoint(canvas, point, 2 * density);
        }
        postInvalidateDelayed(ANIMATION_DELAY_MS);
    }

    /** Maps a point of the preview frame onto this view, which the turned preview fills. */
    private void drawPoint(Canvas canvas, ResultPoint point, float radius) {
        // Read once, so a release() that clears the field mid-draw can't change it between the
        // check and its use.
        CameraManager manager = cameraManager;
        Point preview = manager != null ? manager.getPreviewSize() : null;
        if (point == null || preview == null) {
            return;
        }
        float x = point.getX();
        float y = point.getY();
        float previewWidth = preview.x;
        float previewHeight = preview.y;
        // With orientation 90 and a 1920 × 1080 preview, the point (100, 200) becomes (880, 100)
        // in a 1080 wide, 1920 high frame, which is (880, 100) on a 1080 × 1920 view.
        switch (manager.getDisplayOrientation()) {
        case 90:
            x = preview.y - point.getY();
            y = point.getX();
            previewWidth = preview.y;
            previewHeight = preview.x;
            break;
        case 180:
            x = preview.x - point.getX();
            y = preview.y - point.getY();
            break;
        case 270:
            x = point.getY();
            y = preview.x - point.getX();
            previewWidth = preview.y;
            previewHeight = preview.x;
            break;
        default:
            break;
        }
        // Each axis is scaled on its own, as if the turned preview were stretched to fill the
        // whole view.
        canvas.drawCircle(x * getWidth() / previewWidth, y * getHeight() / previewHeight, radius, paint);
    }
}

/*
 * ViewPager that shares swipes with a zoomable current image. At normal scale the pager handles
 * each event. When zoomed, the pager handles the event only if the image is at an edge and the
 * finger moves toward the next page on that side. Otherwise the method returns false, so the image
 * keeps the gesture. currentImage must be set, as FilePagerAdapter does, before any touch arrives.
 */
package com.brinotro.xdd.yuan.ui.widget.galleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
    PointF lastPoint;
    public TouchImageView currentImage;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // movement since the last down event, or null when there is none to report
    private float[] computeDelta(MotionEvent ev) {
        // Masks out the pointer index; 0, 1 and 2 are the down, up and move actions of
        // MotionEvent.
        switch (ev.getAction() & 255) {
            case 0:
                this.lastPoint = new PointF(ev.getX(0), ev.getY(0));
                break;
            case 1:
            case 2:
                PointF newPoint = new PointF(ev.getX(0), ev.getY(0));
                // The delta is measured from the down point, not the last move: down at x 100 and
                // a move at x 60 give -40. A down event must come first to set lastPoint.
                return new float[]{newPoint.x - this.lastPoint.x, newPoint.y - this.lastPoint.y};
        }
        return null;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        float[] delta = computeDelta(ev);
        if (this.currentImage.isAtNormalScale()) {
            return super.onTouchEvent(ev);
        }
        if (delta != null && this.currentImage.atRightEdge && delta[0] < 0.0f) {
            return super.onTouchEvent(ev);
        }
        if (delta != null && this.currentImage.atLeftEdge && delta[0] > 0.0f) {
            return super.onTouchEvent(ev);
        }
        // With no delta, as on a down event, the pager gets the event whenever the image touches
        // either edge.
        if (delta == null && (this.currentImage.atLeftEdge || this.currentImage.atRightEdge)) {
            return super.onTouchEvent(ev);
        }
        // Returning false here leaves the event to the zoomed image.
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float[] delta = computeDelta(ev);
        if (this.currentImage.isAtNormalScale()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (delta != null && this.currentImage.atRightEdge && delta[0] < 0.0f) {
            return super.onInterceptTouchEvent(ev);
        }
        if (delta != null && this.currentImage.atLeftEdge && delta[0] > 0.0f) {
            return super.onInterceptTouchEvent(ev);
        }
        if (delta == null && (this.currentImage.atLeftEdge || this.currentImage.atRightEdge)) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public GalleryViewPager(Context context) {
        super(context);
    }
}

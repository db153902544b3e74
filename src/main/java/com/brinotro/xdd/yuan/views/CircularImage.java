package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Round image, used for avatars. The mask path covers everything outside the largest circle
 * centred in the view, so any drawable (bitmap, colour or shape) shows as a disc.
 */
public class CircularImage extends MaskedImage {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateMask(int w, int h) {
        if (maskPath == null) {
            maskPath = new Path();
        }
        maskPath.reset();
        // The diameter is the shorter side, e.g. 120x80 gives a circle of radius 40 at (60, 40).
        maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Inverse fill makes the path cover the corners outside the circle, which onDraw clears.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }
}

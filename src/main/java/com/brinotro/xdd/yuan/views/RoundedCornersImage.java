/*
 * Masked image whose mask path is a rounded rectangle covering the whole view, rebuilt whenever
 * the view's size changes. The corner radius comes from the view's styled attributes and is 0 when
 * the attribute is unset.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.brinotro.xdd.yuan.R;

public class RoundedCornersImage extends MaskedImage {
    private int cornerRadius = 10;
    
    public RoundedCornersImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.h);
        // Index 0 is read as a pixel dimension. An absent attribute gives 0, which replaces the
        // field's initial 10.
        cornerRadius = arr.getDimensionPixelSize(0, 0);
        arr.recycle();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            updateMask(w, h);
        }
    }
    
    @Override
    public final void updateMask(int width, int height) {
        // maskPath belongs to MaskedImage. It is created on first use and then reused for each
        // resize.
        if (null == maskPath) {
            maskPath = new Path();
        }
        maskPath.reset();
        maskPath.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
        // Inverse fill makes the path cover only the area outside the rounded rectangle, that is,
        // the corners.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }
    
}

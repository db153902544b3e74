package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that survives being detached after its receiver is already gone. ViewFlipper
 * unregisters a broadcast receiver in onDetachedFromWindow, and some systems throw there when it
 * was never registered.
 */
public class CustomViewFlipper extends ViewFlipper {

    public CustomViewFlipper(Context context) {
        super(context);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // The receiver was not registered; flipping is stopped by hand instead.
            stopFlipping();
        }
    }
}

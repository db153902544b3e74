/*
 * A Gallery in which a fling, or a drag of more than 40 pixels in raw screen X that ends with
 * ACTION_UP or ACTION_CANCEL, becomes a single left or right key press instead of free scrolling.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ExpressionGallery extends Gallery {

    private float downX;

    public ExpressionGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpressionGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionGallery(Context context) {
        super(context);
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            // A rightward fling presses DPAD_LEFT and a leftward one presses DPAD_RIGHT. Null
            // events are skipped, and true is always returned, so Gallery's own fling handling
            // never runs.
            if (e2.getX() > e1.getX()) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            } else {
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
        }
        
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) 
                && Math.abs(ev.getRawX() - downX) > 40) {
            if (ev.getRawX() > downX) {
                onScroll(null, null, -5, 0);
                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            } else {
                onScroll(null, null, 5, 0);
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

}

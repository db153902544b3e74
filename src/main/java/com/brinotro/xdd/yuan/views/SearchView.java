/*
 * Container that sizes its user_icon child to fill the area inside its padding and draws a rounded
 * overlay while it is being touched. Touch events set the pressed flag and invalidate the view.
 * dispatchDraw paints the overlay after the children while pressed, and onSizeChanged sets the
 * overlay bounds. The child reference is found in onFinishInflate, which Android calls before the
 * first measure.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.DisplayUtil;

public class SearchView extends RelativeLayout {

    private ImageView userIcon;

    private boolean pressed = false;

    /**
     * Corner radius of 19dp, converted to pixels with the application context.
     */
    private int cornerRadius = DisplayUtil.dpToPx(XddApp.appContext, 19);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after super so that it sits on top of the children.
        super.dispatchDraw(canvas);
        if (pressed) {
            paint.setColor(Color.TRANSPARENT);
            paint.setAlpha(30);

            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * 图片占满去掉内边距后的区域
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 先在这个view中放入图片的大小

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        LayoutParams params = (LayoutParams) userIcon.getLayoutParams();
        // The icon gets the measured size minus padding: for example, 200px wide with 10px padding
        // on each side gives the icon 180px.
        params.width = width - getPaddingLeft() - getPaddingRight();
        params.height = height - getPaddingTop() - getPaddingBottom();

        userIcon.setLayoutParams(params);
        userIcon.measure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds are inset 2px at the left and right and 3px at the bottom. For example, a
        // 100x50 view gives (2,0)-(98,47).
        bounds.set(2, 0, w - 2, h - 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // 在xml中找寻控件

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userIcon = (ImageView) findViewById(R.id.user_icon);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move mark the view pressed, while up, cancel and any other action clear it. The
        // event still goes to super so that normal click handling runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
            case MotionEvent.ACTION_MOVE :
                pressed = true;
                break;
            default :
                pressed = false;
        }
        invalidate();
        return super.onTouchEvent(event);
    }
}

package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of the crop screen with its crop frame: a square from the left edge, cropSize wide,
 * starting cropTop pixels down. The image outside the square is dimmed and the square is outlined.
 */
public class HighLightView extends ImageView {

    private int cropTop;
    private int cropSize;
    private final Rect cropRect = new Rect();
    private final Path outsidePath = new Path();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighLightView(Context context) {
        super(context);
        initPaints();
    }

    public HighLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // Half-transparent black over the part that will be cut away.
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    /**
     * top is the distance of the square from the view's top; size is its side. A top below 0, as
     * on a screen shorter than it is wide, puts the square partly above the view.
     */
    public final void setCropArea(int top, int size) {
        cropTop = top;
        cropSize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropSize <= 0) {
            return;
        }
        cropRect.set(0, cropTop, cropSize, cropTop + cropSize);
        outsidePath.reset();
        outsidePath.addRect(0, cropTop, cropSize, cropTop + cropSize, Path.Direction.CW);
        // Inverse fill covers everything outside the square.
        outsidePath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(outsidePath, dimPaint);
        canvas.drawRect(cropRect, framePaint);
    }
}

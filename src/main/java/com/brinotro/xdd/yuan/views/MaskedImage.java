/*
 * An image view whose subclasses cut a shape out of the drawn image. Subclasses rebuild maskPath
 * in updateMask when the view size changes. onDraw draws the image into an offscreen layer and
 * paints maskPath with a CLEAR transfer mode, so pixels under the path turn transparent before the
 * layer is composited back.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskedImage extends ImageView {

    protected Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private void initPaint() {
        // CLEAR erases whatever the path covers instead of painting a colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    protected Path maskPath;

    public MaskedImage(Context context) {
        super(context);
        initPaint();
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public abstract void updateMask(int w, int h);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            updateMask(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer confines the cleared pixels to this image rather than to whatever lies beneath
        // it.
        int saveCount = canvas
                .saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 0xFF,
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        if (maskPath != null)
            canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(saveCount);
    }

}

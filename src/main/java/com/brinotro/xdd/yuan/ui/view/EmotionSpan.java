/*
 * Draws a pre-sized emotion drawable inside text and keeps its own reference, so getDrawable
 * always returns that same bounded drawable. In draw, it bottom-aligns the image to the line and
 * lifts it to the baseline only when the text contains a letter or digit.
 */
package com.brinotro.xdd.yuan.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class EmotionSpan extends ImageSpan {

    private Drawable drawable;

    public EmotionSpan(Drawable d){
    	super(d, ALIGN_BASELINE);
        drawable = d;
    }

    @Override
    public final Drawable getDrawable() {
		return drawable;
    }

    @Override
	public final void draw(Canvas canvas, CharSequence text,
			int start, int end, float x, 
			int top, int y, int bottom, Paint paint) {
		Drawable b = drawable;
        canvas.save();
		// Example: bottom 60, drawable height 40 gives 20; with a letter present and descent 8, it
		// becomes 12.
		int transY = (bottom - b.getBounds().bottom);
		if (mVerticalAlignment == ALIGN_BASELINE) {
			int len = text.length();
			boolean foundLetterOrDigit = false;
			for (int i = 0; i < len; ++i) {
				// Scans the whole text passed in, not only start to end, so one letter anywhere
				// moves every image.
				if (Character.isLetterOrDigit(text.charAt(i))) {
					foundLetterOrDigit = true;
					break;
				}
			}
			if (foundLetterOrDigit) {
				transY -= paint.getFontMetricsInt().descent;
			}
		}

		canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}

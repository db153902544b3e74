/*
 * Remaps colors through a fixed matrix by redrawing the buffer's bitmap into a new bitmap, then
 * swaps it in and clears the pixel array.
 */
package com.brinotro.xdd.yuan.ui.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class TellaFilter implements ImageFilter {
	public TellaFilter() {
		super();
	}

	@Override
	public final PixelBuffer applyFilter(PixelBuffer buffer) {
		Bitmap src = buffer.getBitmap();
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				          src.getConfig());

		 // For pure blue (0,0,255), the third column gives about (89, 147, 209), so blues drift
		 // toward cyan.
		 ColorMatrix cm = new ColorMatrix(new float[] {
			 0.525971f, 0.389610f, 0.350649f, 0.000000f, 0.000000f,
			 0.409091f, 0.253247f, 0.577922f, 0.000000f, 0.000000f,
			 0.000000f, 0.285714f, 0.818820f, 0.000000f, 0.000000f,
			 0.000000f, 0.000000f, 0.000000f, 1.000000f, 0.000000f});

		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(src, new Matrix(), paint);

		buffer.setBitmap(dest);
		buffer.releasePixels();
		return buffer;
	}
}

/*
 * Applies a fixed color matrix by redrawing the buffer's bitmap into a same-sized copy, then
 * stores the copy and clears the pixel array.
 */
package com.brinotro.xdd.yuan.ui.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class CountryFilter implements ImageFilter {
	public CountryFilter() {
		super();
	}

	@Override
	public final PixelBuffer applyFilter(PixelBuffer buffer) {
		Bitmap src = buffer.getBitmap();
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				          src.getConfig());

		 // Row sums are about 1.19, 0.99 and 0.81, so white maps to roughly (303→255, 252, 205),
		 // warming the image.
		 ColorMatrix cm = new ColorMatrix(new float[] {
			 0.766234f, 0.194805f, 0.227273f, 0f, 0f,
			 0.194805f, 0.701299f, 0.090909f, 0f, 0f,
			 0.000000f, 0.214286f, 0.590909f, 0f, 0f,
			 0f, 		0f,    	   0f,        1f, 0f});

		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(src, new Matrix(), paint);

		buffer.setBitmap(dest);
		buffer.releasePixels();
		return buffer;
	}
}

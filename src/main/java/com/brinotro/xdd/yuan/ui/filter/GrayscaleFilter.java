/*
 * Turns an image gray by drawing its bitmap through a matrix that gives every channel the same
 * value. It then stores the new bitmap in the buffer and clears the pixel array.
 */
package com.brinotro.xdd.yuan.ui.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class GrayscaleFilter implements ImageFilter {

	public GrayscaleFilter() {
		super();
	}

	@Override
	public final PixelBuffer applyFilter(PixelBuffer buffer) {
		Bitmap src = buffer.getBitmap();
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
					  src.getConfig());

		/* Each output color channel is the average of R, G and B,
		  which turns the image into gray scale. */
		ColorMatrix cm = new ColorMatrix(new float[] {
			0.333300f, 0.333300f,  0.333300f,  0.000000f, 0.000000f,
			0.333300f, 0.333300f,  0.333300f,  0.000000f, 0.000000f,
			0.333300f, 0.333300f,  0.333300f,  0.000000f, 0.000000f,
			0.000000f, 0.000000f,  0.000000f,  1.000000f, 0.000000f});

		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(src, new Matrix(), paint);

		buffer.setBitmap(dest);
		buffer.releasePixels();
		return buffer;
	}
}

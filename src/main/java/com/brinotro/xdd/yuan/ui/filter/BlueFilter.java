/*
 * Tints an image by drawing it through a color matrix into a fresh bitmap, then swaps that bitmap
 * into the buffer and clears its pixel array.
 */
package com.brinotro.xdd.yuan.ui.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class BlueFilter implements ImageFilter {
	public BlueFilter() {
		super();
	}

	@Override
	public final PixelBuffer applyFilter(PixelBuffer buffer) {
		Bitmap src = buffer.getBitmap();
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				          src.getConfig());

		// The G and B rows sum to about 1.51 and 2.24, so bright colors clip: white becomes about
		// (224, 255, 255).
		ColorMatrix cm = new ColorMatrix(new float[] {
			0.545455f, 0.194805f, 0.136364f, 0.000000f, 0.000000f,
			0.207792f, 0.909091f, 0.396104f, 0.000000f, 0.000000f,
			0.850649f, 0.435065f, 0.954545f, 0.000000f, 0.000000f,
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

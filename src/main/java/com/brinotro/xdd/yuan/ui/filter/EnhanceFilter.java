package com.brinotro.xdd.yuan.ui.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Livelier colours: saturation 1.3 times, then contrast 1.2 times about mid-gray (128). Gray
 * stays gray, mid-gray stays 128, and (100, 150, 200) becomes about (79, 157, 235).
 */
public final class EnhanceFilter implements ImageFilter {
	public EnhanceFilter() {
		super();
	}

	@Override
	public final PixelBuffer applyFilter(PixelBuffer buffer) {
		Bitmap src = buffer.getBitmap();
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				src.getConfig());

		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(1.3f);
		// Contrast c about 128: out = c * in + 128 * (1 - c). The alpha row is identity.
		float contrast = 1.2f;
		float offset = 128f * (1f - contrast);
		cm.postConcat(new ColorMatrix(new float[] {
			contrast, 0f, 0f, 0f, offset,
			0f, contrast, 0f, 0f, offset,
			0f, 0f, contrast, 0f, offset,
			0f, 0f, 0f, 1f, 0f}));

		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(src, new Matrix(), paint);

		// The buffer ends with dest and no pixel copy, as with the other matrix filters.
		buffer.setBitmap(dest);
		buffer.releasePixels();
		return buffer;
	}
}

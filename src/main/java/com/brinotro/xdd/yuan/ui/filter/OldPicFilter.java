package com.brinotro.xdd.yuan.ui.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Old photograph: the sepia tone, each channel a mix of R, G and B with red strongest and blue
 * weakest. (100, 100, 100) gives about (135, 120, 94); white clamps to (255, 255, 238).
 */
public final class OldPicFilter implements ImageFilter {
	public OldPicFilter() {
		super();
	}

	@Override
	public final PixelBuffer applyFilter(PixelBuffer buffer) {
		Bitmap src = buffer.getBitmap();
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				src.getConfig());

		ColorMatrix cm = new ColorMatrix(new float[] {
			0.393f, 0.769f, 0.189f, 0.000000f, 0.000000f,
			0.349f, 0.686f, 0.168f, 0.000000f, 0.000000f,
			0.272f, 0.534f, 0.131f, 0.000000f, 0.000000f,
			0.000000f, 0.000000f, 0.000000f, 1.000000f, 0.000000f});

		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(src, new Matrix(), paint);

		// The buffer ends with dest and no pixel copy.
		buffer.setBitmap(dest);
		buffer.releasePixels();
		return buffer;
	}
}

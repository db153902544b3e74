/*
 * Redraws the buffer's bitmap through a color matrix into a new bitmap, then stores it in the
 * buffer and clears the pixel array.
 */
package com.brinotro.xdd.yuan.ui.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class MoiaFilter implements ImageFilter {
	public MoiaFilter() {
		super();
	}
	@Override
	public final PixelBuffer applyFilter(PixelBuffer buffer) {
		 Bitmap src = buffer.getBitmap();
         Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
					          src.getConfig());

		 // For mid gray (100,100,100), the row sums 1.13, 1.09 and 1.36 give about (113, 109,
		 // 136), a bluish shift.
		 ColorMatrix cm = new ColorMatrix(new float[] {
			 0.720779f, 0.207792f, 0.201299f, 0.000000f, 0.000000f,
			 0.240260f, 0.850649f, 0.000000f, 0.000000f, 0.000000f,
			 0.149351f, 0.870130f, 0.337662f, 0.000000f, 0.000000f,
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

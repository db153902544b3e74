/*
 * Recolors an image by drawing its bitmap through a color-matrix paint into a new bitmap of the
 * same size and config. It then puts the new bitmap into the buffer, clears the buffer's pixel
 * array, and returns the same buffer.
 */
package com.brinotro.xdd.yuan.ui.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class AmeiFilter implements ImageFilter {
	public AmeiFilter() {
		super();
	}
    @Override
    public final PixelBuffer applyFilter(PixelBuffer buffer) {
          Bitmap src = buffer.getBitmap();
          Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),src.getConfig());

          // Each row gives one output channel as a weighted sum of R, G, B, A, clamped to 0–255;
          // white (255,255,255) becomes about (232, 250, 217).
          ColorMatrix cm = new ColorMatrix(new float[] {
        		  0.402597f,  0.207792f,  0.298701f,  0.000000f, 0.000000f,
        		  0.279221f,  0.480519f,  0.220779f,  0.000000f, 0.000000f,
        		  0.110390f,  0.201299f,  0.538961f,  0.000000f, 0.000000f,
        		  0.000000f,  0.000000f,  0.000000f,  1.000000f, 0.000000f});
        	
          Canvas canvas = new Canvas(dest);
          Paint paint = new Paint();
          paint.setColorFilter(new ColorMatrixColorFilter(cm));
          canvas.drawBitmap(src, new Matrix(), paint);

          buffer.setBitmap(dest);
          buffer.releasePixels();
          return buffer;
    }
}

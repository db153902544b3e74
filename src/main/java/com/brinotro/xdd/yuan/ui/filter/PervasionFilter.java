/*
 * Scatters the image by copying into each inner pixel the color of a random neighbour. It writes
 * through setPixel, which updates the pixel array and the bitmap in place.
 */
package com.brinotro.xdd.yuan.ui.filter;

import java.util.Random;

public final class PervasionFilter implements ImageFilter {
	private int width, height;

	@Override
	public final PixelBuffer applyFilter(PixelBuffer buffer) {
		 width = buffer.getWidth();
		 height = buffer.getHeight();
		 Random random = new Random();
		 // Border rows and columns are skipped so that neighbours at ±1 stay inside the image.
		 // Because reads come from the array being rewritten, a color can travel several pixels in
		 // one pass.
		 for (int y = 1; y < height - 1; y++) {
			 for (int x = 1; x < width - 1; x++) {
				 // pick a random neighbouring pixel other than the pixel itself
				 int srcX = x;
				 int srcY = y;
				 while ((srcX == x) && (srcY == y)) {
					 srcX = x - 1 + random.nextInt(3);
					 srcY = y - 1 + random.nextInt(3);
				 }

				 buffer.setPixel(x, y, buffer.getRed(srcX, srcY),
    		                          buffer.getGreen(srcX, srcY),
    		                          buffer.getBlue(srcX, srcY));
			 }
		 }
		 buffer.releasePixels();
		 return buffer;
	}
}

/*
 * Wraps a bitmap together with an int ARGB copy of its pixels for per-pixel filters. The
 * constructor fills the array and forces alpha to 255. setPixel writes to both the array and the
 * bitmap, while the getters read only the array. After releasePixels the array is null, so the
 * getters and setPixel throw.
 */
package com.brinotro.xdd.yuan.ui.filter;

import android.graphics.Bitmap;

public final class PixelBuffer {
	protected int pixels[];
	private Bitmap bitmap;
	private String format;
	private int width, height;

	public PixelBuffer(Bitmap icon) {
		this.bitmap = icon;
		this.format = "jpg";
		width = icon.getWidth();
		height = icon.getHeight();
		makeOpaque();
	}

	/**
	 * Sets alpha to 255 in the copy only; for example 0x80112233 becomes 0xFF112233, and the
	 * bitmap itself keeps its alpha.
	 */
	private void makeOpaque() {
		pixels = new int[width * height];

		// we get the pixels from bitmap:
		// getPixels (int[] pixels, int offset, int stride, int x, int y,int
		// width, int height)
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// loop for ARGB
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int idx = width * y + x;
				int r = ((pixels[idx] >> 16) & 255);
				int g = ((pixels[idx] >> 8) & 255);
				int b = (pixels[idx] & 255);
				pixels[idx] = (255 << 24 | r << 16 | g << 8 | b);
			}
		}
	}

	public final void setPixel(int x, int y, int r, int g, int b) {
		// -16777216 equals 0xFF000000, so r=0x12, g=0x34, b=0x56 gives 0xFF123456. Values outside
		// 0–255 carry into the next channel.
		pixels[y * (bitmap.getWidth()) + x] = -16777216 + (r << 16) + (g << 8)
				+ b;
		bitmap.setPixel(x, y, pixels[y * (bitmap.getWidth()) + x]);
	}

	public final int getRed(int x, int y) {
		// Masks and shifts the red byte out of the cached pixel; 0xFF123456 gives 0x12, which is
		// 18.
		return (pixels[y * width + x] & 0xff0000) >>> 16;
	}

	public final int getGreen(int x, int y) {
		return (pixels[y * width + x] & 0xff00) >>> 8;
	}

	public final int getBlue(int x, int y) {
		return pixels[y * width + x] & 0xff;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Returns the width captured at construction; setBitmap does not update it.
	 */
	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void releasePixels() {
		pixels = null;
	}
}

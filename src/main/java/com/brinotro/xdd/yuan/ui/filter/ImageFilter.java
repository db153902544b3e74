/*
 * Contract for filters: transform a PixelBuffer and return the result.
 */
package com.brinotro.xdd.yuan.ui.filter;

public interface ImageFilter {
	PixelBuffer applyFilter(PixelBuffer buffer);
}

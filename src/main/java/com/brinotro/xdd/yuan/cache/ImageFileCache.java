/*
 * Singleton cache for downloaded images under File.separator + "Images" + File.separator +
 * "Downloaded", which places each file in a shard directory named after the first two characters
 * of its path.
 */
package com.brinotro.xdd.yuan.cache;

import java.io.File;

/**
 * ClassName: ImageFileCache<br>
 */
public final class ImageFileCache extends ImageCache {
	
	private static final ImageFileCache INSTANCE = new ImageFileCache();
	
	public static ImageFileCache getInstance() {
		return INSTANCE;
	}
	@Override
	protected final String getShardDir(String path) {
		// The two characters are appended straight after getBaseDir(), and no separator is added
		// here; "ab12.jpg" gives the base directory plus "ab". A path shorter than two characters
		// throws StringIndexOutOfBoundsException.
		return getBaseDir() + path.substring(0, 2);
	}
	@Override
	protected final String getSubDir() {
		return File.separator + "Images" + File.separator + "Downloaded";
	}
}

/*
 * Singleton image cache for system images under Images/Sys. It shards files into subdirectories
 * named by the first two characters of each file name.
 */
package com.brinotro.xdd.yuan.cache;

import java.io.File;

public final class SysImageCache extends ImageCache {
    private final static SysImageCache instance = new SysImageCache();


    @Override
    protected final String getSubDir() {
        return File.separator + "Images" + File.separator + "Sys";
    }

    public static SysImageCache getInstance() {
        return instance;
    }

	@Override
	protected final String getShardDir(String key) {
		return getBaseDir() + key.substring(0, 2);
	}
}

/*
 * Singleton file cache for videos, stored under the Video subdirectory with an .mp4 extension.
 * Temp names carry the current time in milliseconds.
 */
package com.brinotro.xdd.yuan.cache;

import java.io.File;

public final class VideoCache extends FileCache {

    private static VideoCache instance = new VideoCache();
    private VideoCache() {
    	super();
    }

    public static VideoCache getInstance() {
        return instance;
    }

    @Override
    protected final String getSubDir() {
        return File.separator + "Video";
    }

	@Override
	protected final String getExtension() {
		return ".mp4";
	}

	@Override
	protected final String newFileName() {
		return "video_temp_" + System.currentTimeMillis() + ".mp4";
	}

}

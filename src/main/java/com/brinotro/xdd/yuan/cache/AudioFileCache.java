/*
 * Singleton audio cache that gives FileCache three settings: the subdirectory File.separator +
 * "Audio", the ".amr" extension, and new file names built from "temp_record_" plus the current
 * time in milliseconds.
 */
package com.brinotro.xdd.yuan.cache;

import java.io.File;

/**
 * ClassName: AudioFileCache<br>
 */
public final class AudioFileCache extends FileCache {

	private static AudioFileCache INSTANCE = new AudioFileCache();
	
	public static AudioFileCache getInstance() {
		return INSTANCE;
	}
	
	protected AudioFileCache()
	{
		super();
	}
	
	@Override
	protected final String getSubDir() {
		return File.separator + "Audio";
	}
	
	@Override
	protected final String getExtension() {
		return ".amr";
	}
	
	@Override
	protected final String newFileName()
	{
		// Two calls within the same millisecond produce the same name.
		return "temp_record_" + System.currentTimeMillis() + ".amr";
	}
}

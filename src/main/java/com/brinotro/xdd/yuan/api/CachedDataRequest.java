/*
 * Resumably downloads a URL into the audio cache's file path for that URL, reporting progress to
 * the listener.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.cache.AudioFileCache;

public final class CachedDataRequest extends ResumableDownloadRequest {

	public CachedDataRequest(String url, ApiRequest.ProgressListener progressListener) {
		super(url, AudioFileCache.getInstance().getFilePath(url), progressListener);
	}

}

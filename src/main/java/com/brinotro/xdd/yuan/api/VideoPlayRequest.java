/*
 * Downloads a video into the file path VideoCache gives for its URL, optionally reporting
 * progress, using the resumable download logic of its parent class.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.VideoCache;
import com.brinotro.xdd.yuan.error.AppException;

public final class VideoPlayRequest extends ResumableDownloadRequest {

	public VideoPlayRequest(String url) {
		super(url, VideoCache.getInstance().getFilePath(url), null);
	}
	
	public VideoPlayRequest(String url, ProgressListener listener) {
		super(url, VideoCache.getInstance().getFilePath(url), listener);
	}

	@Override
	protected final boolean onServerError(int statusCode, int errorType, String description) throws Exception {
		// A 404 with error type 1 becomes AppException 20008 with a localized not-available
		// message; every other error goes to the parent handler.
		if (404 == statusCode && 1 == errorType) {
			throw new AppException(20008,XddApp.appContext.getString(R.string.video_play_not_available));
		} else {
			return super.onServerError(statusCode, errorType, description);
		}
	}
}

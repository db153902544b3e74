/*
 * Handles the end of a video task: on code 0 it plays the video, and on any other code it removes
 * the cached copy of activity.videoPath, then either reports the error or, for 50000 and 40000,
 * closes the activity. The progress dialog is hidden first in every case.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;
import com.brinotro.xdd.yuan.util.Logger;

import java.io.File;

final class VideoPlayErrorHandler implements TaskCallback {
	
	private final VideoPlayActivity activity;
	
	VideoPlayErrorHandler(VideoPlayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(int errCode, AppException e){
		activity.hideProgressDialog();
		if (errCode == 0) {
			activity.playVideo();
		} else if (errCode != 50000 && errCode != 40000) {
			String filePath = activity.videoFileCache.getFilePath(activity.videoPath);
			if(filePath != null){
				File videoFile = new File(filePath);
				if(videoFile.exists()){
					videoFile.delete();
					Logger.error("VideoPlayActivity", "onZellaException delete video file");
				}
			}
			activity.handleError(errCode, e, -1);
		} else {
		    String filePath = activity.videoFileCache.getFilePath(activity.videoPath);
            if(filePath != null) {
                File videoFile = new File(filePath);
                if(videoFile.exists()){
                    videoFile.delete();
                    Logger.error("VideoPlayActivity", "onZellaException video cancel");
                    activity.finish();
                }
            }
		}
	}

}

/*
 * Background step for the player: it looks up the cached file for videoUrl and runs
 * FileUtil.copyFile with a fresh path from videoCache.newFilePath and that cached path.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.task.BackgroundTask;

final class MediaFileSaveTask extends BackgroundTask {

    final StreamingMediaPlayActivity activity;

    MediaFileSaveTask(StreamingMediaPlayActivity a) {
        super();
        activity = a;
    }

    @Override
    public final void execute() throws java.lang.Exception {
        String cacheFile = activity.videoCache.findFilePath(activity.videoUrl);
        // A null or empty cache path fails the task with FileNotFoundException before any copy is
        // tried.
        if (cacheFile == null || cacheFile.length() <= 0) {
            throw new java.io.FileNotFoundException(cacheFile);
        }
        com.brinotro.xdd.yuan.util.FileUtil.copyFile(activity.videoCache.newFilePath(activity.videoUrl), cacheFile);
    }

}

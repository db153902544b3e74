/*
 * Deletes cache files on a background task, one clean at a time. cleanCache maps a bit mask (1
 * image, 2 audio, 4 video, 0 for all) to a CleanTask, stores it in runningTask and starts it
 * through TaskRunner with a CleanResultHandler, which notifies the listener and clears runningTask
 * at the end. The task gathers every file path under the chosen cache directories first, then
 * deletes them one by one.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.cache.AudioFileCache;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.VideoCache;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

final public class CacheCleaner {

    public interface CleanListener {
        void onCleanFinished();
    }

    static final class CleanTask extends BackgroundTask {
        private int cleanTypes;
        private long cutoffTime;
        private boolean ignoreAge;

        CleanTask(int types, byte unused) {
            this(types);
        }

        /**
         * ignoreAge starts true, so collectFiles lists every file whatever its age; cutoffTime
         * only matters when ignoreAge is false.
         */
        private CleanTask(int cleanTypes) {
            this.cleanTypes = cleanTypes;
            this.ignoreAge = true;
            // 30 days ago
            cutoffTime = System.currentTimeMillis() - 2592000000L;
        }

        @Override
        public void execute() throws Exception {
            // checkCancelled runs between steps: before each directory is added, before each tree
            // is scanned and before each file is deleted.
            checkCancelled();
            List<String> dirs = new ArrayList<String>();
            if (hasCleanType(1)) {
                dirs.add(ImageFileCache.getInstance().getCacheDir());
            }
            checkCancelled();
            if (hasCleanType(2)) {
                dirs.add(AudioFileCache.getInstance().getCacheDir());
            }
            checkCancelled();
            if (hasCleanType(4)) {
                dirs.add(VideoCache.getInstance().getCacheDir());
            }
            Logger.debug("Preparing file list to be cleaned.");
            List<String> filesToRemove = new ArrayList<String>();
            for (String str : dirs) {
                checkCancelled();
                File dir = new File(str);
                if (dir.exists()) {
                    List<String> files = collectFiles(dir, ignoreAge);
                    filesToRemove.addAll(files);
                }
            }
            Logger.debug("Files to be removed: " + filesToRemove.size());
            for (String str : filesToRemove) {
                checkCancelled();
                Logger.debug("Deleting file -- " + str);
                FileUtil.deleteFile(str);
            }
        }

        private boolean hasCleanType(int i) {
            // Tests one bit of the mask; with cleanTypes 5 (image and video), hasCleanType(2) is
            // false.
            return (i & cleanTypes) != 0;
        }

        /**
         * Iterative depth-first walk with a stack: subdirectories are pushed for later, and files
         * that pass the age rule are kept by absolute path. Directories themselves are never
         * listed.
         */
        private List<String> collectFiles(File sourceDir, boolean ignoreAge) {
            List<String> files = new ArrayList<String>();
            Stack<File> s = new Stack<File>();
            s.push(sourceDir);
            while (s.size() != 0) {
                File start = s.pop();
                for (File file : start.listFiles()) {
                    if (file.isDirectory()) {
                        s.push(file);
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(file.lastModified());
                        Logger.debug(DateUtil.getDateTimeFormat().format(calendar.getTime()));
                        if (ignoreAge || file.lastModified() < cutoffTime) {
                            Logger.debug("Adding file -- " + file.getAbsolutePath());
                            files.add(file.getAbsolutePath());
                        }
                    }
                }
            }
            return files;
        }
    }

    static CleanTask runningTask = null;

    public static TaskRunner.TaskHandle cleanCache(int types, CleanListener listener) {
        return cleanCacheLocked(types, listener);
    }

    /**
     * Synchronized on the class so that two callers cannot interleave the check of runningTask and
     * its assignment.
     */
    private static synchronized TaskRunner.TaskHandle cleanCacheLocked(int types, CleanListener listener) {
        if (types == 0) {
            // clean all caches
            types = 7;
        }
        // When a clean is already running, no new task starts: the listener is told at once and
        // null is returned instead of a handle.
        if (runningTask == null) {
            CleanTask task = new CleanTask(types, (byte) 0);
            CacheCleaner.runningTask = task;
            return TaskRunner.run(task, new CleanResultHandler(listener));
        }
        if (listener != null) {
            listener.onCleanFinished();
        }
        return null;
    }
}

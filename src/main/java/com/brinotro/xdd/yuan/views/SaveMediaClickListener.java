/*
 * Offers to save a displayed photo or video when it is long-pressed. onLongClick shows a confirm
 * dialog whose buttons are SaveDialogClickListener and CancelDialogClickListener. The confirm path
 * runs one of the inner BackgroundTask classes through TaskRunner. The download tasks fetch the
 * media first; every task then copies the cached file to a destination path, unless a file is
 * already there, and adds the copy to the gallery. SaveResultCallback receives the task status,
 * hides the progress dialog, reports the outcome and removes leftover files on some failures. All
 * of these classes share the media type, URL and local path held here.
 */
package com.brinotro.xdd.yuan.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageProgressListener;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.api.VideoPlayRequest;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.VideoCache;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.StoragePaths;
import com.brinotro.xdd.yuan.util.VideoThumbs;

import java.io.File;
import java.io.IOException;

public final class SaveMediaClickListener implements View.OnLongClickListener {
    private final int             photoType = 1, videoType = 2;

    /**
     * Receives a task's outcome. Action 1 reports a photo save and action 2 a video save; any
     * other action only hides the progress dialog.
     */
    final class SaveResultCallback implements TaskRunner.TaskCallback {
        int action;

        public SaveResultCallback(int action) {
            this.action = action;
        }

        @Override
        public void onResult(int status, AppException error) {
            // Runs for every outcome, whichever task produced it.
            activity.hideProgressDialog();
            switch (action) {
            case 1:
                // Status 0 means success, and the message includes the app's external directory.
                if (status == 0) {
                    String sd = StoragePaths.getAppExternalDir();
                    String formatted = String.format(activity.getString(R.string.photo_saved), sd);
                    activity.toaster.showMessage(formatted, Toast.LENGTH_LONG);
                } else {
                    // Status 50000 deletes the cached original without showing an error. Any other
                    // failure goes to the activity's error handler, and the cached original is
                    // deleted as well.
                    if (status == 50000) {
                        String filePath = ImageFileCache.getInstance().findCachedPath(mediaUrl,
                                ImageSize.ORIGINAL);
                        if (filePath != null && filePath.length() > 0
                                && FileUtil.fileExists(filePath)) {
                            FileUtil.deleteFile(filePath);
                            Logger.printDebug("Original picture delete");
                        }
                    } else {
                        activity.handleError(status, error, -1);
                        String filePath = ImageFileCache.getInstance().findCachedPath(mediaUrl,
                                ImageSize.ORIGINAL);
                        if (filePath != null && filePath.length() > 0
                                && FileUtil.fileExists(filePath)) {
                            FileUtil.deleteFile(filePath);
                        }
                    }
                }
                break;
            case 2:
                if (status == 0) {
                    String sd = StoragePaths.getAppExternalDir();
                    String formatted = String.format(activity.getString(R.string.video_saved), sd);
                    activity.toaster.showMessage(formatted, Toast.LENGTH_LONG);
                } else {
                    if (status == 50000) {
                        // For videos, status 50000 removes the file at the save destination rather
                        // than the cache entry. Other failures leave files in place and only
                        // report the error.
                        String filePath = dataManager.newFilePath(mediaUrl);
                        if (filePath != null && filePath.length() > 0
                                && FileUtil.fileExists(filePath)) {
                            FileUtil.deleteFile(filePath);
                            Logger.printDebug("Original video delete");
                        }
                    } else {
                        activity.handleError(status, error, -1);
                    }
                }
                break;
            default:
                break;
            }

        }

    }

    /**
     * Copies a cached video to its save destination and adds it to the gallery. A destination that
     * already exists is left alone and the task ends normally.
     */
    final class CopyVideoTask extends BackgroundTask {
        @Override
        public void execute() throws Exception {
            String path = dataManager.newFilePath(mediaUrl);
            if (path != null && path.length() > 0 && !FileUtil.fileExists(path)) {
                try {
                    FileUtil.copyFile(path, dataManager.findFilePath(mediaUrl));
                    VideoThumbs.insertVideoIntoGallery(path);
                } catch (IllegalArgumentException e) {
                    throw new AppException(100000);
                } catch (IOException e) {
                    throw new AppException(90001);
                }
            }
        }

    }

    /**
     * Downloads a video with progress reporting, then copies the cached file to the destination in
     * the same way as CopyVideoTask.
     */
    final class DownloadVideoTask extends BackgroundTask {
        // lets the progress listener reach the activity
        final SaveMediaClickListener owner = SaveMediaClickListener.this;

        private VideoPlayRequest downloader;

        @Override
        public void execute() throws Exception {
            downloader = new VideoPlayRequest(mediaUrl, new DownloadProgressListener(this));
            downloader.execute();
            // The cache is looked up right after the request. If no file is found there, the task
            // ends without copying and without an error.
            String path = dataManager.findFilePath(mediaUrl);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    String newPath = dataManager.newFilePath(mediaUrl);
                    if (newPath != null && newPath.length() > 0 && !FileUtil.fileExists(newPath)) {
                        try {
                            FileUtil.copyFile(newPath, path);
                            VideoThumbs.insertVideoIntoGallery(newPath);
                        } catch (IllegalArgumentException e) {
                            throw new AppException(100000);
                        } catch (IOException e) {
                            throw new AppException(90001);
                        }
                    }
                }
            }
        }

        @Override
        public void close() {
            super.close();
            if (downloader != null && !downloader.isClosed()) {
                downloader.close();
                downloader = null;
            }
        }

    }

    /**
     * Downloads the original photo into the image cache, reporting progress to the activity. It
     * then copies the photo to the destination and adds it to the gallery.
     */
    final class DownloadImageTask extends BackgroundTask {
        private ImageRequest imageLoader;

        @Override
        public void execute() throws Exception {
            imageLoader = new ImageRequest(ImageFileCache.getInstance(), mediaUrl,
                    ImageSize.ORIGINAL, new ImageProgressListener(activity));
            imageLoader.execute();

            String originalPath = ImageFileCache.getInstance().findCachedPath(mediaUrl,
                    ImageSize.ORIGINAL);

            // If the original is still missing after the request, the task ends without copying
            // and without an error.
            if (originalPath != null) {
                File file = new File(originalPath);
                if (file.exists()) {

                    String path;
                    // The destination follows the same rule as SaveDialogClickListener: localPath
                    // when it is set, otherwise the URL.
                    if (localPath != null) {
                        path = ImageFileCache.getInstance().getExternalPath(localPath);
                    } else {
                        path = ImageFileCache.getInstance().newFilePath(mediaUrl);
                    }
                    boolean exist = FileUtil.fileExists(path);
                    if (!exist) {
                        try {
                            FileUtil.copyFile(path, originalPath);
                            ImageUtils.insertImageToGallery(path);
                        } catch (IllegalArgumentException e) {
                            throw new AppException(100000);
                        } catch (IOException e) {
                            throw new AppException(90001);
                        } catch (Exception e) {
                            throw new AppException(90001);
                        }
                    }
                }
            }
        }

        @Override
        public void close() {
            // As in DownloadVideoTask, a still-open request is closed once and the field is
            // cleared.
            super.close();
            if (imageLoader != null && !imageLoader.isClosed()) {
                imageLoader.close();
                imageLoader = null;
            }
        }

    }

    /**
     * Video cache that supplies both the cached source (findFilePath) and the save destination
     * (newFilePath).
     */
    VideoCache dataManager = VideoCache
            .getInstance();

    BaseActivity   activity;

    /**
     * 2 for photos and 10 for videos; with any other value a long press does nothing.
     */
    int            mediaType;

    /**
     * Key for both caches and for the download requests.
     */
    String         mediaUrl;

    /**
     * Optional; when it is non-null it decides where a photo is saved.
     */
    String         localPath;

    public SaveMediaClickListener(BaseActivity activity, int type, String upPath, String lc) {
        this.activity = activity;
        mediaType = type;
        mediaUrl = upPath;
        localPath = lc;
    }

    /**
     * Returns true on every path, so the long press is consumed even for unsupported types or when
     * no dialog appears.
     */
    @Override
    public boolean onLongClick(View arg0) {
        // The message is chosen by media type; every handled type overwrites this initial value.
        int id = R.string.photo_view_save_original_message;
        // 2: photo, 10: video
        switch (mediaType) {
        case 2:
            id = R.string.photo_view_save_original_message;
            break;
        case 10:
            id = R.string.video_save;
            break;
        default:
            return true;
        }

        // An exception while building or showing the dialog is caught and ignored, and the press
        // still counts as handled.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.photo_view_save_original);
            builder.setMessage(id);
            DialogInterface.OnClickListener okButton = new SaveDialogClickListener(this);
            DialogInterface.OnClickListener cancelButton = new CancelDialogClickListener(this);
            builder.setPositiveButton(R.string.common_ok, okButton);
            builder.setNegativeButton(R.string.common_cancel, cancelButton);
            builder.create().show();
        } catch (Exception e) {
        }
        return true;
    }
}

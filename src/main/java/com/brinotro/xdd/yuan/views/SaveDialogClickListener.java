/*
 * Handles the confirm button of the save dialog by placing a photo or video in external storage.
 * For media type 2 it copies an original that is already cached and reports the result at once, or
 * starts DownloadImageTask when nothing is cached. For media type 10 it starts CopyVideoTask when
 * the video is cached and DownloadVideoTask otherwise. Background results go to
 * SaveResultCallback, with action 1 for photos and action 2 for videos.
 */
package com.brinotro.xdd.yuan.views;

import android.content.DialogInterface;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.StoragePaths;

final class SaveDialogClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (owner.mediaType == 2) {
			// Cached original of the photo, or null when it has not been fetched; this decides
			// between copying now and downloading first.
			String ph = ImageFileCache.getInstance().findCachedPath(
					owner.mediaUrl, ImageSize.ORIGINAL);
			String path = null;
			// The destination comes from localPath when one was given, otherwise from the media
			// URL.
			if (owner.localPath != null) {
				path = ImageFileCache.getInstance().getExternalPath(
						owner.localPath);
			} else {
				path = ImageFileCache.getInstance().newFilePath(
						owner.mediaUrl);
			}

			if (path != null) {
				if (ph != null) {
					try {
						// An existing destination is not overwritten, and the saved message is
						// still shown.
						if (!FileUtil.fileExists(path)) {
							FileUtil.copyFile(path, ph);
							ImageUtils.insertImageToGallery(path);
						}
						String sd = StoragePaths.getAppExternalDir();
						String formatted = String.format(
								owner.activity.getString(R.string.photo_saved), sd);
						owner.activity.toaster.showMessage(formatted, Toast.LENGTH_LONG);
					} catch (Exception ex) {
						String str = owner.activity.getResources().getString(
								R.string.photo_saved_failed);
						owner.activity.toaster.showMessage(str, Toast.LENGTH_LONG);
					}
				} else {
					TaskRunner.TaskHandle handle = TaskRunner.run(
							owner.new DownloadImageTask(), owner.new SaveResultCallback(1));
					owner.activity.showVideoProgressDialog(
							R.string.photo_view_downloading, handle);
				}
			}
		} else if (owner.mediaType == 10) {
			// A non-null path means the video is already cached, so it only needs copying, and no
			// progress dialog is shown.
			String cacheVideoPath = owner.dataManager.findFilePath(owner.mediaUrl);
			if (cacheVideoPath != null) {
				TaskRunner.run(owner.new CopyVideoTask(), owner.new SaveResultCallback(2));
			} else {
				TaskRunner.TaskHandle handle = TaskRunner.run(owner.new DownloadVideoTask(),
						owner.new SaveResultCallback(2));
				owner.activity.showVideoProgressDialog(R.string.video_downloading, handle);
			}
		}

	}

	final SaveMediaClickListener owner;

    SaveDialogClickListener(SaveMediaClickListener listener) {
        owner = listener;
    }

}
